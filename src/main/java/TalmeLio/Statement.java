package TalmeLio;

/**
 * The statement built for one parsed tag.
 */
public abstract class Statement {
	/**
	 * Fixed at construction; subclasses read it but never replace it.
	 */
	protected final ParseContext context;

	protected Statement(ParseContext context) {
		this.context = context;
	}
}
