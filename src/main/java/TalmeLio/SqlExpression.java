package TalmeLio;

/**
 * A node of a parsed SQL statement. clone() is public so that statements can deep-copy their trees.
 */
public interface SqlExpression
{
  /**
   * Callers cast the result back to the node's own type, so overrides must return that type.
   */
  Object clone();
}
