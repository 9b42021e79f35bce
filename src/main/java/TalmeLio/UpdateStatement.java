/*
 * Parses and holds an SQL UPDATE statement. After the target table comes either SET with
 * comma-separated column=value items, optionally followed by FROM, WHERE and ORDER BY, or a
 * parenthesised column list that can take its values from a SELECT. accept visits the target, the
 * columns, the condition, the FROM tables and the nested select in that order. clone rebuilds the
 * statement through copyFrom.
 */
package TalmeLio;

public class UpdateStatement
  extends BaseStatement
{
  /**
   * Set only by the column-list form, when a SELECT follows the list.
   */
  private SelectStatement selectStatement;
  private ExpressionList<ColumnRef> columns;
  private Condition where;
  /**
   * Starts empty rather than null, and is replaced by the FROM tables when that clause is present.
   */
  private ExpressionList<TableRef> fromTables = new ExpressionList<>();
  private OrderByClause orderBy;
  
  /**
   * Builds a statement with no parsed parts; clone uses it and then fills it through copyFrom.
   */
  public UpdateStatement(Connection connection) {
    super(connection);
  }

  public OrderByClause getOrderBy() {
    return orderBy;
  }

  public UpdateStatement(SqlParser parser, Connection connection) throws Exception {
    super(connection);

    // Consumes the current token so that parseTable starts at the table reference.
    parser.advance();
    parseTable(parser);
    SqlToken nextToken = parser.peek();

    if (nextToken.matches("SET")) {
      parser.advance();
      // "SET (" selects the column-list form; otherwise comma-separated assignments follow.
      if (parser.peek().matches(SqlToken.LEFT_PAREN.text)) {
        parseSetValues(parser, connection);
      } else {
        parseAssignments(parser);
      
        // FROM is parsed through a throwaway SelectBuilder, and only its table list is kept.
        if (parser.peek().matches("FROM")) {
          parser.advance();
          SelectBuilder builder = new SelectBuilder(null);
          ParserUtils.parseFrom(connection, builder, parser);
          fromTables = builder.getTables();
        } 
        
        where = ParserUtils.parseWhere(parser, this);
        // Order matters here: ORDER BY is read after FROM and WHERE.
        orderBy = ParserUtils.parseOrderBy(parser, this);
        // parseEnd runs only on this branch; the column-list forms return right after
        // parseSetValues.
        ParserUtils.parseEnd(this, parser);
      } 
      
    } else if (nextToken.matches(SqlToken.LEFT_PAREN.text)) {

      // "UPDATE t (cols) ..." without SET takes the same column-list path.
      parseSetValues(parser, connection);
    }
    else {

      throw parser.error(SqlErrors.formatMessage("Incorrect syntax near '{0}'.", nextToken.text));
    } 
  }

  /**
   * Expects to stand on "(". Reads the columns up to ")", accepts an optional "=", and keeps a
   * following SELECT as the value source. In "(a, b) = SELECT x, y FROM s", a pairs with x and b
   * with y.
   */
  private void parseSetValues(SqlParser parser, Connection connection) throws Exception {
    parser.advance();
    columns = ParserUtils.parseColumnList(parser, this);
    parser.expect(SqlToken.RIGHT_PAREN.text);
    if (parser.peek().matches("=")) {
      parser.advance();
    }
    if (ParserUtils.startsSelect(parser)) {
      
      selectStatement = ParserUtils.parseSelect(parser, connection);
      
      // Columns pair by position, so the counts must match; two target columns against three
      // select columns throws.
      if (selectStatement.getColumns().size() != columns.size()) {
        throw parser.error(SqlErrors.message("SQL column count does not match."));
      }

      // A "*" in either list is rejected, as in "(a) = SELECT * FROM s".
      for (int i = 0; i < columns.size(); i++) {
        if (columns.get(i).getName().equals("*") || 
          selectStatement.getColumns().get(i).getName().equals("*"))
        {
          throw SqlErrors.newException("Column name '*' cannot be used for UPDATE-SELECT query.");
        }
      } 
    } 
  }

  @Override
  public void accept(SqlVisitor visitor) throws Exception {
    visitor.visitStatement(this);
    visitor.visitTarget(target);
    for (ColumnRef col : columns) {
      visitor.visitColumn(col);
    }
    visitor.visitCondition(where);

    if (fromTables != null)
      for (TableRef table : fromTables)
        visitor.visitTable(table);  
    if (selectStatement != null) {
      selectStatement.accept(visitor);
    }
  }

  @Override
  public ExpressionList<ColumnRef> getColumns() {
    // Falls back to the base-class columns until parsing or setColumns fills this field.
    if (columns != null) {
      return columns;
    }
    return super.getColumns();
  }

  @Override
  public void setColumns(ExpressionList<ColumnRef> columns) {
    this.columns = columns;
  }

  @Override
  public Condition getWhere() {
    return where;
  }

  @Override
  public void setWhere(Condition condition) {
    where = condition;
  }

  @Override
  public void addWhere(Condition condition) {
    // ANDs onto any existing condition: with "a = 1" already set, adding "b = 2" gives (a = 1) And
    // (b = 2).
    if (where == null) {
      where = condition;
    } else {
      where = new BinaryCondition(where, LogicalOp.And, condition);
    } 
  }

  public SelectStatement getSelectStatement() {
    return selectStatement;
  }

  public ExpressionList<TableRef> getFromTables() {
    return fromTables;
  }

  public void setFromTables(ExpressionList<TableRef> fromTables) {
    this.fromTables = fromTables;
  }

  @Override
  public Object clone() {
    UpdateStatement copy = new UpdateStatement(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(BaseStatement statement) {
    super.copyFrom(statement);
    UpdateStatement updateStatement = (UpdateStatement)statement;
    // Null parts stay null in the copy; the others are copied through their own clone methods.
    selectStatement = (updateStatement.selectStatement == null) ? null : (SelectStatement)updateStatement.selectStatement.clone();
    columns = (updateStatement.columns == null) ? null : (ExpressionList<ColumnRef>)updateStatement.columns.clone();
    where = (updateStatement.where == null) ? null : (Condition)updateStatement.where.clone();
    fromTables = (ExpressionList<TableRef>)updateStatement.fromTables.clone();
    orderBy = (updateStatement.orderBy == null) ? null : (OrderByClause)updateStatement.orderBy.clone();
  }
 
  
  private void parseTable(SqlParser parser) throws Exception {
    TableRef tableRef = ParserUtils.parseTableRef(parser, connection);
    // The parsed reference must name a table; an empty name means the input ran out.
    if (StringUtils.isNullOrEmpty(tableRef.getName())) {
      throw parser.error(SqlErrors.message("Expected table name but statement ended prematurely."));
    }
    tableName = tableRef.getName();
    // Only the catalog, the schema and the name are carried into target.
    target = TableRef.create(tableRef.getCatalog(), tableRef.getSchema(), tableName).build();
  }

  
  private void parseAssignments(SqlParser parser) throws Exception {
    // Each item must parse as a comparison with an Assignment on its left, such as "price = 10".
    // It is rebuilt as an Assignment that holds the right side as its value.
    columns = new ExpressionList<ColumnRef>();
    while (true) {
      // The token is kept before parsing so that the error can quote where the bad item began.
      SqlToken token = parser.peek();
      SqlExpression expression = ParserUtils.parseExpression(parser, this);
      if (!(expression instanceof ComparisonExpr) || !(((ComparisonExpr)expression).getLeft() instanceof Assignment)) {
        throw parser.error(SqlErrors.formatMessage("Expected column=value expression but found '{0}'.", token.text));
      }
      
      // Other operators such as "<" are rejected even with an Assignment on the left.
      if (((ComparisonExpr)expression).getOperator() != ComparisonOp.EQUAL) {
        throw parser.error(SqlErrors.formatMessage("Expected '=' but found '{0}'.", ((ComparisonExpr)expression).getOperatorText()));
      }

      ComparisonExpr compareExp = (ComparisonExpr)expression;
      Assignment assignment = (Assignment)compareExp.getLeft();
      assignment = new Assignment(assignment.getTableAlias(), assignment.getName(), compareExp.getRight());
      columns.add(assignment);
      // A comma continues the list; any other token ends it and is left for FROM or WHERE.
      if (!parser.peek().matches(",")) {
        break;
      }
      parser.advance();
    }
  }
}
