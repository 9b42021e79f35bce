/*
 * Binds the keyword "text" to a Statement with nothing else.
 */
package TalmeLio;

public class TextStatement extends Statement {
	public static final String KEYWORD = "text";
	public TextStatement(ParseContext context) { super(context); }
}
