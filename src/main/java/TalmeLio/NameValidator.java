package TalmeLio;

public class NameValidator {
	/** An optional prefix and colon, then a name of letters, digits, '_' and '-' that starts with a letter. */
	public static boolean isValid(String tagName) {
		// "rsb:set" and "a-1" pass. "1a", ":set" and "a:b:c" fail, since only one prefix is
		// allowed.
		return tagName != null && tagName.matches("([A-Za-z][A-Za-z0-9_-]*:)?[A-Za-z][A-Za-z0-9_-]*");
	}
}
