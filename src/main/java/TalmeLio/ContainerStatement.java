package TalmeLio;

import java.util.ArrayList;

/**
 * A statement that holds a block of others; children are kept in the order they are added.
 */
public abstract class ContainerStatement extends Statement {
	private final ArrayList<ParseContext> children = new ArrayList<ParseContext>();

	protected ContainerStatement(ParseContext context) {
		super(context);
	}

	/**
	 * Children are only appended; getChildren hands out this same list, so changes to it show
	 * here.
	 */
	public void addChild(ParseContext child) {
		children.add(child);
	}

	public ArrayList<ParseContext> getChildren() {
		return children;
	}
}
