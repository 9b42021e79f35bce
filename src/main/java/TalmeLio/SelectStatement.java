/*
 * Keeps the clauses a SELECT adds to BaseStatement: tables, joins, unions, subqueries, HAVING and
 * ORDER BY. The parser fills each of them in place, and the getters return those same lists and
 * nodes, not copies. accept walks the statement, then its columns, its WHERE and its tables, in
 * that order. copyFrom gives this statement the clauses of another by running ParserUtils.copy on
 * each one.
 */
package TalmeLio;

/**
 * A parsed SELECT. The parser fills the clauses in place; the report query reads them to decide
 * what it can send to the server.
 */
public abstract class SelectStatement
  extends BaseStatement
{
  ExpressionList<TableRef> tables = new ExpressionList<TableRef>();
  ExpressionList<Join> joins = new ExpressionList<Join>();
  ExpressionList<SelectStatement> unions = new ExpressionList<SelectStatement>();
  ExpressionList<SelectStatement> subqueries = new ExpressionList<SelectStatement>();
  Condition having;
  OrderByClause orderBy;

  public SelectStatement(Connection connection) {
    super(connection);
  }

  public ExpressionList<TableRef> getTables() {
    return tables;
  }

  public ExpressionList<Join> getJoins() {
    return joins;
  }

  public ExpressionList<SelectStatement> getUnions() {
    return unions;
  }

  public ExpressionList<SelectStatement> getSubqueries() {
    return subqueries;
  }

  public Condition getHaving() {
    return having;
  }

  public OrderByClause getOrderBy() {
    return orderBy;
  }

  /**
   * Visits only the statement, the selected columns, the WHERE condition and the FROM tables. A
   * visitor always sees the WHERE condition before any table.
   */
  @Override
  public void accept(SqlVisitor visitor) throws Exception {
    visitor.visitStatement(this);
    for (ColumnRef column : getColumns()) {
      visitor.visitColumn(column);
    }
    visitor.visitCondition(getWhere());
    for (TableRef table : tables) {
      visitor.visitTable(table);
    }
  }

  /**
   * super.copyFrom copies the base clauses first. The cast then requires a SelectStatement; any
   * other statement throws ClassCastException.
   */
  @Override
  protected void copyFrom(BaseStatement statement) {
    super.copyFrom(statement);
    SelectStatement select = (SelectStatement)statement;
    tables = ParserUtils.copy(select.tables);
    joins = ParserUtils.copy(select.joins);
    unions = ParserUtils.copy(select.unions);
    subqueries = ParserUtils.copy(select.subqueries);
    having = ParserUtils.copy(select.having);
    orderBy = ParserUtils.copy(select.orderBy);
  }

  /**
   * One JOIN of the FROM clause; nothing reads whether it was INNER or LEFT.
   */
  public static class Join
    implements SqlExpression
  {
    /**
     * The joined table and its ON condition; clone copies both through their own clone methods.
     */
    final TableRef table;
    final Condition on;

    Join(TableRef table, Condition on) {
      this.table = table;
      this.on = on;
    }

    @Override
    public Object clone() {
      return new Join((TableRef)table.clone(), (Condition)on.clone());
    }
  }
}
