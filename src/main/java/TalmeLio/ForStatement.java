/*
 * The parsed "for" block; its nested statements are kept as children in order.
 */
package TalmeLio;

public class ForStatement extends ContainerStatement {
	public static final String KEYWORD = "for";
	public ForStatement(ParseContext context) { super(context); }
}
