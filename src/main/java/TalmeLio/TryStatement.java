/*
 * Binds the keyword "try" to a ContainerStatement with nothing else.
 */
package TalmeLio;

public class TryStatement extends ContainerStatement {
	public static final String KEYWORD = "try";
	public TryStatement(ParseContext context) { super(context); }
}
