/*
 * The parsed statement for the "date" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class DateStatement extends Statement {
	public static final String KEYWORD = "date";
	public DateStatement(ParseContext context) { super(context); }
}
