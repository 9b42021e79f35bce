/*
 * The parsed statement for the "define" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class DefineStatement extends Statement {
	public static final String KEYWORD = "define";
	public DefineStatement(ParseContext context) { super(context); }
}
