package TalmeLio;

/**
 * One attribute of a parsed tag.
 */
public class Attribute {
	private final String name;
	private final String value;

	/**
	 * Name and value are fixed here; an attribute never changes afterwards.
	 */
	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}
}
