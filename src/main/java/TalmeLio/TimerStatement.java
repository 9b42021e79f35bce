/*
 * Binds the keyword "timer" to a Statement with nothing else.
 */
package TalmeLio;

public class TimerStatement extends Statement {
	public static final String KEYWORD = "timer";
	public TimerStatement(ParseContext context) { super(context); }
}
