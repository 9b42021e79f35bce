/*
 * The parsed statement for the "cookie" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class CookieStatement extends Statement {
	public static final String KEYWORD = "cookie";
	public CookieStatement(ParseContext context) { super(context); }
}
