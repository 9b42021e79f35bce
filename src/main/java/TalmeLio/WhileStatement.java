/*
 * Binds the keyword "while" to a ContainerStatement with nothing else.
 */
package TalmeLio;

public class WhileStatement extends ContainerStatement {
	public static final String KEYWORD = "while";
	public WhileStatement(ParseContext context) { super(context); }
}
