/*
 * Holds one comparison from a WHERE, e.g. StartDate = '2024-03-01', as two operand nodes around an
 * operator.
 */
package TalmeLio;

/**
 * left operator right; the operator text is kept as written so that messages can quote it.
 */
public class ComparisonExpr
  extends Condition
{
  private final SqlExpression left;
  private final ComparisonOp operator;
  private final String operatorText;
  private final SqlExpression right;

  public ComparisonExpr(SqlExpression left, ComparisonOp operator, String operatorText, SqlExpression right) {
    this.left = left;
    this.operator = operator;
    this.operatorText = operatorText;
    this.right = right;
  }

  public SqlExpression getLeft() {
    return left;
  }

  public ComparisonOp getOperator() {
    return operator;
  }

  public String getOperatorText() {
    return operatorText;
  }

  public SqlExpression getRight() {
    return right;
  }

  @Override
  public Object clone() {
    // Clones both operands; the operator and its text are immutable, so they are shared.
    return new ComparisonExpr((SqlExpression)left.clone(), operator, operatorText, (SqlExpression)right.clone());
  }

  @Override
  public String toString() {
    // Prints operatorText, not operator.getText(), so the output keeps the spelling the statement
    // used.
    return left + " " + operatorText + " " + right;
  }
}
