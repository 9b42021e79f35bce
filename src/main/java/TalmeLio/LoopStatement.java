/*
 * Statement for the "loop" keyword, built from a parse context as a ContainerStatement.
 */
package TalmeLio;

public class LoopStatement extends ContainerStatement {
	public static final String KEYWORD = "loop";
	public LoopStatement(ParseContext context) { super(context); }
}
