/*
 * Statement for the "method" keyword, built from a parse context as a ContainerStatement.
 */
package TalmeLio;

public class MethodStatement extends ContainerStatement {
	public static final String KEYWORD = "method";
	public MethodStatement(ParseContext context) { super(context); }
}
