/*
 * Turns the tokens of a SqlParser into table references, column lists, conditions and SELECT
 * statements by peeking at one token and consuming it only when it matches. parseSelect reads its
 * clauses in a fixed order (columns, FROM with joins, WHERE, HAVING, ORDER BY, LIMIT, OFFSET,
 * UNION) and stores them on a SelectBuilder. Conditions go down from parseExpression through
 * parseLogical and parseNot to single operands. Failures come back as ApiExceptions built by the
 * parser, which name the token found or report an early end.
 */
package TalmeLio;

import java.util.Arrays;
import java.util.List;

/**
 * The recursive-descent grammar shared by the statements. Conditions bind OR < AND < NOT <
 * comparison.
 */
public class ParserUtils
{
  // Words that start or end a clause, so they are never taken as a name or an alias.
  private static final List<String> KEYWORDS = Arrays.asList("SELECT", "FROM", "WHERE", "SET", "AND", "OR",
    "NOT", "IN", "LIKE", "NULL", "AS", "JOIN", "INNER", "LEFT", "OUTER", "ON", "HAVING", "ORDER", "BY",
    "ASC", "DESC", "LIMIT", "OFFSET", "UNION", "ALL");

  /**
   * Reads [catalog.][schema.]name [[AS] alias]. At the end of input the name is left empty, so that
   * the caller can say what it expected there.
   */
  public static TableRef parseTableRef(SqlParser parser, Connection connection) throws ApiException {
    if (parser.peek().kind == SqlToken.Kind.END) {
      return TableRef.create(null, null, "").build();
    }
    String[] parts = { null, null, name(parser) };
    // Each dot shifts the parts left: "c.s.t" ends as {c, s, t} and "s.t" as {null, s, t}. Once
    // the catalog slot is filled, no further dot is read.
    while (parts[0] == null && skip(parser, ".")) {
      parts = new String[] { parts[1], parts[2], name(parser) };
    }
    String alias = null;
    // Without AS, any following word that is not a keyword, or any quoted name, is taken as the
    // alias, so WHERE or JOIN ends the reference instead.
    if (skip(parser, "AS") || isName(parser.peek())) {
      alias = name(parser);
    }
    return TableRef.create(parts[0], parts[1], parts[2]).alias(alias).build();
  }

  public static SqlExpression parseExpression(SqlParser parser, BaseStatement statement) throws ApiException {
    return parseLogical(parser, statement, LogicalOp.Or);
  }

  public static ExpressionList<ColumnRef> parseColumnList(SqlParser parser, BaseStatement statement) throws ApiException {
    ExpressionList<ColumnRef> columns = new ExpressionList<ColumnRef>();
    // At least one column is required, and each comma asks for another, so a trailing comma before
    // FROM fails in name().
    do {
      columns.add(parseColumn(parser));
    } while (skip(parser, ","));
    return columns;
  }

  public static boolean startsSelect(SqlParser parser) throws ApiException {
    return parser.peek().matches("SELECT");
  }

  public static SelectBuilder parseSelect(SqlParser parser, Connection connection) throws ApiException {
    parser.expect("SELECT");
    SelectBuilder select = new SelectBuilder(connection);
    select.setColumns(parseColumnList(parser, select));
    parser.expect("FROM");
    parseFrom(connection, select, parser);
    // The clauses after FROM are each optional but must come in this order: "OFFSET 5 LIMIT 3"
    // leaves LIMIT unread, and parseEnd rejects it.
    select.setWhere(parseWhere(parser, select));
    if (skip(parser, "HAVING")) {
      select.having = condition(parser, parseExpression(parser, select));
    }
    select.orderBy = parseOrderBy(parser, select);
    if (skip(parser, "LIMIT")) {
      select.limit = number(parser);
    }
    if (skip(parser, "OFFSET")) {
      select.offset = number(parser);
    }
    if (skip(parser, "UNION")) {
      // ALL is consumed but not recorded. The right-hand SELECT is parsed recursively, so "a UNION
      // b UNION c" puts c in b's unions, and b checks the end itself.
      skip(parser, "ALL");
      select.unions.add(parseSelect(parser, connection));
    }
    // A subquery stops at its closing bracket; anywhere else the statement must end here.
    if (!parser.peek().matches(")")) {
      parseEnd(select, parser);
    }
    return select;
  }

  /**
   * Reads the tables after FROM (already read) with their joins. The first table names the statement.
   */
  public static void parseFrom(Connection connection, SelectBuilder select, SqlParser parser) throws ApiException {
    TableRef first = table(parser, connection);
    select.tables.add(first);
    select.tableName = first.getName();
    // Only the first table fills tables, tableName and target; joined tables go only into joins.
    select.target = first;
    while (parser.peek().matches("INNER") || parser.peek().matches("LEFT") || parser.peek().matches("JOIN")) {
      // INNER or LEFT [OUTER] may come before JOIN. If INNER matches, the && skips the LEFT test,
      // and a bare JOIN skips both.
      if (!skip(parser, "INNER") && skip(parser, "LEFT")) {
        skip(parser, "OUTER");
      }
      parser.expect("JOIN");
      TableRef table = table(parser, connection);
      parser.expect("ON");
      select.joins.add(new SelectStatement.Join(table, condition(parser, parseExpression(parser, select))));
    }
  }

  public static Condition parseWhere(SqlParser parser, BaseStatement statement) throws ApiException {
    // Null when there is no WHERE; otherwise the expression must be a condition, so "WHERE a"
    // fails with "Expected condition but found 'a'".
    return skip(parser, "WHERE") ? condition(parser, parseExpression(parser, statement)) : null;
  }

  public static OrderByClause parseOrderBy(SqlParser parser, BaseStatement statement) throws ApiException {
    if (!skip(parser, "ORDER")) {
      return null;
    }
    // Once ORDER has been read, BY is required.
    parser.expect("BY");
    OrderByClause orderBy = new OrderByClause();
    do {
      ColumnRef column = parseColumn(parser);
      // DESC sets the flag; otherwise an optional ASC is consumed, so a column with neither
      // keyword sorts ascending.
      boolean desc = skip(parser, "DESC");
      if (!desc) {
        skip(parser, "ASC");
      }
      orderBy.add(column, desc);
    } while (skip(parser, ","));
    return orderBy;
  }

  public static void parseEnd(BaseStatement statement, SqlParser parser) throws ApiException {
    // One trailing semicolon is allowed; any other token left over, including a second semicolon,
    // is a syntax error.
    skip(parser, ";");
    if (parser.peek().kind != SqlToken.Kind.END) {
      throw unexpected(parser);
    }
  }

  @SuppressWarnings("unchecked")
  static <T extends SqlExpression> T copy(T node) {
    // Clone that passes null through and keeps the static type; the cast relies on clone returning
    // the node's own class, as the clone methods here do.
    return node == null ? null : (T)node.clone();
  }

  private static SqlExpression parseLogical(SqlParser parser, BaseStatement statement, LogicalOp op) throws ApiException {
    SqlExpression left = parseOperands(parser, statement, op);
    // The loop makes the operator left-associative, so "a AND b AND c" becomes ((a AND b) AND c);
    // both sides must be conditions.
    while (parser.peek().matches(op.toString())) {
      Condition first = condition(parser, left);
      parser.advance();
      left = new BinaryCondition(first, op, condition(parser, parseOperands(parser, statement, op)));
    }
    return left;
  }

  // The operands of OR are ANDs, those of AND are NOTs.
  private static SqlExpression parseOperands(SqlParser parser, BaseStatement statement, LogicalOp op) throws ApiException {
    return op == LogicalOp.Or ? parseLogical(parser, statement, LogicalOp.And) : parseNot(parser, statement);
  }

  private static SqlExpression parseNot(SqlParser parser, BaseStatement statement) throws ApiException {
    if (skip(parser, "NOT")) {
      // NOT recurses into itself, so NOT NOT a nests twice, and it binds tighter than AND: "NOT a
      // AND b" is (NOT a) AND b.
      return new UnaryCondition("NOT", parseNot(parser, statement));
    }
    SqlExpression left;
    if (skip(parser, "(")) {
      left = parseExpression(parser, statement);
      parser.expect(")");
      // A bracketed condition is kept whole, so that the report query can hand it on as one part.
      if (left instanceof Condition) {
        return new UnaryCondition(null, new Parenthesized((Condition)left));
      }
    } else {
      left = parseOperand(parser);
    }
    // A bracketed non-condition such as "(x)" reaches this point, so "(x) = 1" is read as a
    // comparison on x.
    SqlToken token = parser.peek();
    // "!=" maps to NOT_EQUAL. If several operator texts match the token, the one declared last
    // wins.
    ComparisonOp op = token.matches("!=") ? ComparisonOp.NOT_EQUAL : null;
    for (ComparisonOp each : ComparisonOp.values()) {
      // CONTAINS is not SQL; the report query derives it from LIKE patterns.
      if (each != ComparisonOp.CONTAINS && token.matches(each.getText())) {
        op = each;
      }
    }
    // With no operator the operand is returned as it stands, and only callers that need a
    // condition reject it.
    if (op == null) {
      return left;
    }
    parser.advance();
    // The operator's own token text is kept beside the enum. IN takes a bracketed list or
    // subquery, and every other operator takes one operand.
    return new ComparisonExpr(left, op, token.text, op == ComparisonOp.IN ? parseIn(parser, statement) : parseOperand(parser));
  }

  private static SqlExpression parseIn(SqlParser parser, BaseStatement statement) throws ApiException {
    parser.expect("(");
    SqlExpression right;
    if (startsSelect(parser)) {
      SelectBuilder subquery = parseSelect(parser, statement.connection);
      // Only a SELECT records the subquery in its subqueries list; for any other statement it
      // lives only in the comparison.
      if (statement instanceof SelectStatement) {
        ((SelectStatement)statement).subqueries.add(subquery);
      }
      right = subquery;
    } else {
      ExpressionList<SqlExpression> values = new ExpressionList<SqlExpression>();
      do {
        values.add(parseOperand(parser));
      } while (skip(parser, ","));
      right = values;
    }
    // Closes the list or subquery; the subquery's parseSelect stopped at this bracket without
    // checking for the end.
    parser.expect(")");
    return right;
  }

  private static SqlExpression parseOperand(SqlParser parser) throws ApiException {
    SqlToken token = parser.peek();
    // NULL is recognised by its text and stored as a null value. String literals are flagged so
    // that LiteralExpr quotes them again when printed.
    if (token.kind == SqlToken.Kind.STRING || token.kind == SqlToken.Kind.NUMBER || token.matches("NULL")) {
      parser.advance();
      return new LiteralExpr(token.matches("NULL") ? null : token.text, token.kind == SqlToken.Kind.STRING);
    }
    return parseColumn(parser);
  }

  // Every column reference is an Assignment, so that UPDATE can give it the value after "=".
  private static ColumnRef parseColumn(SqlParser parser) throws ApiException {
    String alias = null;
    // Accepts name, alias.name, alias.* and a bare *, where the alias stays null.
    if (!parser.peek().matches("*")) {
      String name = name(parser);
      if (!skip(parser, ".")) {
        return new Assignment(null, name, null);
      }
      alias = name;
    }
    return skip(parser, "*") ? new WildcardColumnRef(alias) : new Assignment(alias, name(parser), null);
  }

  private static TableRef table(SqlParser parser, Connection connection) throws ApiException {
    TableRef table = parseTableRef(parser, connection);
    // Turns the empty name that parseTableRef returns at the end of input into a table-specific
    // error.
    if (table.getName().isEmpty()) {
      throw parser.error(SqlErrors.message("Expected table name but statement ended prematurely."));
    }
    return table;
  }

  private static Condition condition(SqlParser parser, SqlExpression expression) throws ApiException {
    if (expression instanceof Condition) {
      return (Condition)expression;
    }
    throw parser.error(SqlErrors.formatMessage("Expected condition but found '{0}'.", expression));
  }

  private static String number(SqlParser parser) throws ApiException {
    // LIMIT and OFFSET keep the number token's text unparsed.
    if (parser.peek().kind != SqlToken.Kind.NUMBER) {
      throw unexpected(parser);
    }
    return parser.advance().text;
  }

  private static String name(SqlParser parser) throws ApiException {
    if (!isName(parser.peek())) {
      throw unexpected(parser);
    }
    return parser.advance().text;
  }

  private static boolean isName(SqlToken token) {
    // && binds tighter than ||, so a quoted token is a name even when its text is a keyword.
    return token.kind == SqlToken.Kind.QUOTED
      || token.kind == SqlToken.Kind.WORD && !KEYWORDS.contains(token.text.toUpperCase());
  }

  private static boolean skip(SqlParser parser, String text) throws ApiException {
    // The token is consumed only on a match, so a failed skip leaves the position unchanged for
    // the next test.
    if (!parser.peek().matches(text)) {
      return false;
    }
    parser.advance();
    return true;
  }

  private static ApiException unexpected(SqlParser parser) throws ApiException {
    SqlToken token = parser.peek();
    // Returns the exception rather than throwing it. The end of input gets the premature-end
    // message; any other token is quoted.
    if (token.kind == SqlToken.Kind.END) {
      return parser.error(SqlErrors.message("Statement ended prematurely."));
    }
    return parser.error(SqlErrors.formatMessage("Incorrect syntax near '{0}'.", token.text));
  }
}
