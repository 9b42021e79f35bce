package TalmeLio;

import java.util.Hashtable;

/**
 * A parsed tag: its name, its attributes, the tag it sits in, and the statement built for it.
 */
public class ParseContext {
	public Statement statement;
	/**
	 * Public and mutable; filled while the tag is parsed.
	 */
	public Hashtable<String, Attribute> attributes = new Hashtable<String, Attribute>();
	private final String tagName;
	private final ParseContext parent;

	public ParseContext(String tagName, ParseContext parent) {
		this.tagName = tagName;
		this.parent = parent;
	}

	public String getTagName() {
		return tagName;
	}

	/** The name after the prefix colon: "rsb:set" gives "set". */
	public String getKeyword() {
		// A name without a colon comes back whole, since indexOf gives -1 and the substring starts
		// at 0.
		return tagName.substring(tagName.indexOf(':') + 1);
	}

	public ParseContext getParent() {
		return parent;
	}
}
