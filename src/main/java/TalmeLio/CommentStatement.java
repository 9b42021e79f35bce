package TalmeLio;

public class CommentStatement extends Statement {
	/**
	 * The lower-case keyword this statement class is parsed from.
	 */
	public static final String KEYWORD = "comment";
	public CommentStatement(ParseContext context) { super(context); }
}
