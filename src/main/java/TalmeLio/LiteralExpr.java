package TalmeLio;

/**
 * A string, a number or NULL (value null). The value of a string is its text without quotes.
 */
public class LiteralExpr
  implements SqlExpression
{
  private final String value;
  /**
   * True for quoted strings; only then does toString add quotes.
   */
  private final boolean string;

  public LiteralExpr(String value, boolean string) {
    this.value = value;
    this.string = string;
  }

  public String getValue() {
    return value;
  }

  @Override
  public Object clone() {
    return new LiteralExpr(value, string);
  }

  @Override
  public String toString() {
    if (value == null) {
      return "NULL";
    }
    // Inner quotes are doubled so the text reads back as one literal: it's gives 'it''s'.
    return string ? "'" + value.replace("'", "''") + "'" : value;
  }
}
