/*
 * The parsed statement for the "array" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class ArrayStatement extends Statement {
	public static final String KEYWORD = "array";
	public ArrayStatement(ParseContext context) { super(context); }
}
