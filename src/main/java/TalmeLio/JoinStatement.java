/*
 * The parsed statement for the "join" keyword; it adds nothing to Statement.
 */
package TalmeLio;

public class JoinStatement extends Statement {
	public static final String KEYWORD = "join";
	public JoinStatement(ParseContext context) { super(context); }
}
