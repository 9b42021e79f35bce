/*
 * Statement for the "script" keyword, built from a parse context as a ContainerStatement.
 */
package TalmeLio;

public class ScriptStatement extends ContainerStatement {
	public static final String KEYWORD = "script";
	public ScriptStatement(ParseContext context) { super(context); }
}
