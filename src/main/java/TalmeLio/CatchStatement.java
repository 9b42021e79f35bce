/*
 * The parsed "catch" block; its nested statements are kept as children in order.
 */
package TalmeLio;

public class CatchStatement extends ContainerStatement {
	public static final String KEYWORD = "catch";
	public CatchStatement(ParseContext context) { super(context); }
}
