/*
 * Statement for the "param" keyword, built from a parse context as a plain Statement.
 */
package TalmeLio;

public class ParamStatement extends Statement {
	public static final String KEYWORD = "param";
	public ParamStatement(ParseContext context) { super(context); }
}
