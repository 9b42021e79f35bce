/*
 * The parsed statement for the "break" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class BreakStatement extends Statement {
	public static final String KEYWORD = "break";
	public BreakStatement(ParseContext context) { super(context); }
}
