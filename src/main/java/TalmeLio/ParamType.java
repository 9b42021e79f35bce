package TalmeLio;

/**
 * The kind of value QueryBuilder writes at a path; the request body holds text values only.
 */
public enum ParamType {
  /**
   * The only kind; QueryBuilder writes each value as a JSON text node.
   */
  STRING
}
