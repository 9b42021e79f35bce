package TalmeLio;

public enum LogicalOp
{
  /**
   * ParserUtils compares the printed name with the next token to find AND and OR.
   */
  And, Or, Unknown;

  // SQL text spells the operators in capitals.
  @Override
  public String toString() {
    return name().toUpperCase();
  }
}
