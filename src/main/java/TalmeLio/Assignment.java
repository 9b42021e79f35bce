package TalmeLio;

/**
 * A column reference with the value set to it; the parser makes every column reference one, with
 * no value, so that UPDATE can turn "column = value" into a single node.
 */
public class Assignment
  extends ColumnRef
{
  private final SqlExpression value;

  public Assignment(String tableAlias, String name, SqlExpression value) {
    super(tableAlias, name);
    this.value = value;
  }

  public SqlExpression getValue() {
    return value;
  }

  @Override
  public Object clone() {
    // The value is cloned too, so a copy shares no node; a bare column reference keeps null.
    return new Assignment(getTableAlias(), getName(), value == null ? null : (SqlExpression)value.clone());
  }

  @Override
  public String toString() {
    // Without a value it prints as a plain column reference.
    return value == null ? super.toString() : super.toString() + " = " + value;
  }
}
