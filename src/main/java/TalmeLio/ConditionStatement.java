/*
 * The parsed "condition" block; its nested statements are kept as children in order.
 */
package TalmeLio;

public class ConditionStatement extends ContainerStatement {
	public static final String KEYWORD = "condition";
	public ConditionStatement(ParseContext context) { super(context); }
}
