/*
 * Binds the keyword "view" to a Statement with nothing else.
 */
package TalmeLio;

public class ViewStatement extends Statement {
	public static final String KEYWORD = "view";
	public ViewStatement(ParseContext context) { super(context); }
}
