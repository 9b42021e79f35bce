/*
 * The parsed statement for the "call" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class CallStatement extends Statement {
	public static final String KEYWORD = "call";
	public CallStatement(ParseContext context) { super(context); }
}
