/*
 * The parsed statement for the "import" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class ImportStatement extends Statement {
	public static final String KEYWORD = "import";
	public ImportStatement(ParseContext context) { super(context); }
}
