/*
 * Binds the keyword "set" to a Statement with nothing else.
 */
package TalmeLio;

public class SetStatement extends Statement {
	public static final String KEYWORD = "set";
	public SetStatement(ParseContext context) { super(context); }
}
