/*
 * Joins two conditions with AND or another logical operator; BaseStatement.addWhere keeps the
 * earlier WHERE on its left side.
 */
package TalmeLio;

public class BinaryCondition
  extends Condition
{
  private final Condition left;
  private final LogicalOp operator;
  private final Condition right;

  public BinaryCondition(Condition left, LogicalOp operator, Condition right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Condition getLeft() {
    return left;
  }

  public LogicalOp getOperator() {
    return operator;
  }

  public Condition getRight() {
    return right;
  }

  @Override
  public Object clone() {
    // Copies deeply: both sides are cloned, and only the operator constant is shared with the
    // original.
    return new BinaryCondition((Condition)left.clone(), operator, (Condition)right.clone());
  }

  @Override
  public String toString() {
    return left + " " + operator + " " + right;
  }
}
