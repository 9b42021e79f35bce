/*
 * Statement for the "option" keyword that also records whether it is optional, which is false
 * until setOptional is called.
 */
package TalmeLio;

public class OptionStatement extends Statement {
	public static final String KEYWORD = "option";
	private boolean optional;
	public OptionStatement(ParseContext context) { super(context); }
	public void setOptional(boolean optional) { this.optional = optional; }
	public boolean isOptional() { return optional; }
}
