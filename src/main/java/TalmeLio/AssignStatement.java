/*
 * The parsed statement for the "assign" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class AssignStatement extends Statement {
	public static final String KEYWORD = "assign";
	public AssignStatement(ParseContext context) { super(context); }
}
