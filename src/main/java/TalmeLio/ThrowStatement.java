/*
 * Binds the keyword "throw" to a Statement with nothing else.
 */
package TalmeLio;

public class ThrowStatement extends Statement {
	public static final String KEYWORD = "throw";
	public ThrowStatement(ParseContext context) { super(context); }
}
