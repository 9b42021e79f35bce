package TalmeLio;

/**
 * A node that is true or false, as WHERE, HAVING, ON and the logical operators need.
 */
public abstract class Condition
  implements SqlExpression
{
  /**
   * Declared abstract again, so every condition must supply its own clone.
   */
  @Override
  public abstract Object clone();
}
