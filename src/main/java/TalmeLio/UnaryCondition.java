package TalmeLio;

/**
 * NOT around its operand, or, with no operator, a bracketed condition kept whole.
 */
public class UnaryCondition
  extends Condition
{
  /**
   * Null for a bracketed condition, so toString prints only the operand.
   */
  private final String operator;
  private final SqlExpression operand;

  public UnaryCondition(String operator, SqlExpression operand) {
    this.operator = operator;
    this.operand = operand;
  }

  public SqlExpression getOperand() {
    return operand;
  }

  /**
   * Deep-copies the operand; the operator string is shared.
   */
  @Override
  public Object clone() {
    return new UnaryCondition(operator, (SqlExpression)operand.clone());
  }

  @Override
  public String toString() {
    return operator == null ? operand.toString() : operator + " " + operand;
  }
}
