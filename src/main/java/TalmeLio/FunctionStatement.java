/*
 * The parsed "function" block; its nested statements are kept as children in order.
 */
package TalmeLio;

public class FunctionStatement extends ContainerStatement {
	public static final String KEYWORD = "function";
	public FunctionStatement(ParseContext context) { super(context); }
}
