/*
 * The parsed statement for the "expression" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class ExpressionStatement extends Statement {
	public static final String KEYWORD = "expression";
	public ExpressionStatement(ParseContext context) { super(context); }
}
