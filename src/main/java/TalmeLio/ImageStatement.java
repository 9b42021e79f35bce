/*
 * The parsed statement for the "image" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class ImageStatement extends Statement {
	public static final String KEYWORD = "image";
	public ImageStatement(ParseContext context) { super(context); }
}
