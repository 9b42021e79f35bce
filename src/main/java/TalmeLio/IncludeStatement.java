/*
 * The parsed statement for the "include" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class IncludeStatement extends Statement {
	public static final String KEYWORD = "include";
	public IncludeStatement(ParseContext context) { super(context); }
}
