package TalmeLio;

/** The statement for a keyword registered in KeywordRegistry. */
public class GenericStatement extends Statement {
	/**
	 * No KEYWORD constant: this one class serves every registered keyword.
	 */
	public GenericStatement(ParseContext context) { super(context); }
}
