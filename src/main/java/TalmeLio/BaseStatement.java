package TalmeLio;

/**
 * What every parsed statement keeps: its connection, table, columns and WHERE. A statement is a
 * node itself so that a subquery can be the right side of IN.
 */
public abstract class BaseStatement
  implements SqlExpression
{
  protected Connection connection;
  protected String tableName;
  protected TableRef target;
  private ExpressionList<ColumnRef> columns;
  private Condition where;

  public BaseStatement(Connection connection) {
    this.connection = connection;
  }

  public ExpressionList<ColumnRef> getColumns() {
    return columns;
  }

  public void setColumns(ExpressionList<ColumnRef> columns) {
    this.columns = columns;
  }

  public Condition getWhere() {
    return where;
  }

  public void setWhere(Condition condition) {
    where = condition;
  }

  public void addWhere(Condition condition) {
    // The first call just sets the condition; later ones AND onto it. With WHERE a, addWhere(b)
    // gives a AND b, then addWhere(c) gives (a AND b) AND c.
    setWhere(getWhere() == null ? condition : new BinaryCondition(getWhere(), LogicalOp.And, condition));
  }

  public String getTableName() {
    return tableName;
  }

  // The report query reads a statement under these names.
  public ExpressionList<ColumnRef> getSelectExpressions() {
    return getColumns();
  }

  public Condition getWhereClause() {
    return getWhere();
  }

  public String getReportType() {
    return tableName;
  }

  public abstract void accept(SqlVisitor visitor) throws Exception;

  @Override
  public abstract Object clone();

  /**
   * For subclasses: takes over every field of the given statement. The connection and table name
   * are shared as they are; the rest go through ParserUtils.copy.
   */
  protected void copyFrom(BaseStatement statement) {
    connection = statement.connection;
    tableName = statement.tableName;
    target = ParserUtils.copy(statement.target);
    columns = ParserUtils.copy(statement.columns);
    where = ParserUtils.copy(statement.where);
  }
}
