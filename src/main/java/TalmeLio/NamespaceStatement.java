/*
 * Statement for the "namespace" keyword, built from a parse context as a ContainerStatement.
 */
package TalmeLio;

public class NamespaceStatement extends ContainerStatement {
	public static final String KEYWORD = "namespace";
	public NamespaceStatement(ParseContext context) { super(context); }
}
