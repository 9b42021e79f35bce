/*
 * Statement for the "return" keyword, built from a parse context as a plain Statement.
 */
package TalmeLio;

public class ReturnStatement extends Statement {
	public static final String KEYWORD = "return";
	public ReturnStatement(ParseContext context) { super(context); }
}
