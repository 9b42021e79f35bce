/*
 * The parsed "class" block; its nested statements are kept as children in order.
 */
package TalmeLio;

public class ClassStatement extends ContainerStatement {
	public static final String KEYWORD = "class";
	public ClassStatement(ParseContext context) { super(context); }
}
