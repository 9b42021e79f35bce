package TalmeLio;

/**
 * A tag that cannot be turned into a statement; the code names the kind of failure.
 */
public class ParseException extends Exception {
	private final String code;
	private final ParseContext context;

	public ParseException(String code, String message, ParseContext context) {
		super(message);
		this.code = code;
		this.context = context;
	}

	/**
	 * Lets callers tell failures apart without reading the message.
	 */
	public String getCode() {
		return code;
	}
}
