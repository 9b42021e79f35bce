package TalmeLio;

import java.util.Hashtable;

public class KeywordRegistry {
	// Keywords callers add beyond the built-in statements; each gives a GenericStatement.
	private static final Hashtable<String, String> keywords = new Hashtable<String, String>();

	/**
	 * Returns the one shared table, so an entry added through it is seen by every caller.
	 */
	public static Hashtable<String, String> getKeywords() {
		return keywords;
	}
}
