/*
 * The parsed "choice" block; its nested statements are kept as children in order.
 */
package TalmeLio;

public class ChoiceStatement extends ContainerStatement {
	public static final String KEYWORD = "choice";
	public ChoiceStatement(ParseContext context) { super(context); }
}
