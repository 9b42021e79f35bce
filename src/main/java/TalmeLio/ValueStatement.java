/*
 * Binds the keyword "value" to a Statement with nothing else.
 */
package TalmeLio;

public class ValueStatement extends Statement {
	public static final String KEYWORD = "value";
	public ValueStatement(ParseContext context) { super(context); }
}
