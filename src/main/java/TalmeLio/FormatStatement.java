/*
 * The parsed statement for the "format" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class FormatStatement extends Statement {
	public static final String KEYWORD = "format";
	public FormatStatement(ParseContext context) { super(context); }
}
