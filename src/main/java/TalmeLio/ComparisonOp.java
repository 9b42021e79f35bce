/*
 * The operators a comparison can use, each with its SQL spelling, which getText returns.
 */
package TalmeLio;

public enum ComparisonOp
{
  EQUAL("="), NOT_EQUAL("<>"), LESS_THAN("<"), LESS_OR_EQUAL("<="), GREATER_THAN(">"),
  GREATER_OR_EQUAL(">="), LIKE("LIKE"), IN("IN"), CONTAINS("CONTAINS");

  private final String text;

  ComparisonOp(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
