/*
 * Binds the keyword "source" to a Statement with nothing else.
 */
package TalmeLio;

public class SourceStatement extends Statement {
	public static final String KEYWORD = "source";
	public SourceStatement(ParseContext context) { super(context); }
}
