/*
 * Statement for the "print" keyword, built from a parse context as a plain Statement.
 */
package TalmeLio;

public class PrintStatement extends Statement {
	public static final String KEYWORD = "print";
	public PrintStatement(ParseContext context) { super(context); }
}
