package TalmeLio;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpdateStatementTest
{
  private static UpdateStatement parse(String sql) throws Exception {
    return new UpdateStatement(new SqlParser(sql), null);
  }

  private static void assertError(String message, String sql) throws Exception {
    try {
      parse(sql);
      fail(sql);
    } catch (ApiException e) {
      assertEquals(message, e.getMessage());
      assertEquals(ErrorCategory.SQL, e.getCategory());
    }
  }

  @Test
  public void parsesAssignmentsAndWhere() throws Exception {
    UpdateStatement update = parse("UPDATE Account SET Name = 'Acme', Rating = 3 WHERE Id = '7'");
    assertEquals("Account", update.getTableName());
    assertEquals(2, update.getColumns().size());
    Assignment name = (Assignment)update.getColumns().get(0);
    assertEquals("Name", name.getName());
    assertEquals("Acme", ((LiteralExpr)name.getValue()).getValue());
    assertEquals("3", ((LiteralExpr)((Assignment)update.getColumns().get(1)).getValue()).getValue());
    ComparisonExpr where = (ComparisonExpr)update.getWhere();
    assertEquals(ComparisonOp.EQUAL, where.getOperator());
    assertEquals("Id", ((ColumnRef)where.getLeft()).getName());
    assertEquals("7", ((LiteralExpr)where.getRight()).getValue());

    StringBuilder walk = new StringBuilder();
    update.accept(new SqlVisitor() {
      public void visitStatement(BaseStatement s) { walk.append("UPDATE "); }
      public void visitTarget(TableRef t) { walk.append(t.getName()).append(" SET "); }
      public void visitColumn(ColumnRef c) { walk.append(c).append(", "); }
      public void visitCondition(Condition c) { walk.append("WHERE ").append(c); }
      public void visitTable(TableRef t) { walk.append(t.getName()); }
    });
    assertEquals("UPDATE Account SET Name = 'Acme', Rating = 3, WHERE Id = '7'", walk.toString());
  }

  @Test
  public void parsesOrderByFromAndColumnListForms() throws Exception {
    UpdateStatement update = parse("UPDATE Account SET Name = 'x' FROM Other o WHERE Id = '1' ORDER BY Name DESC;");
    assertEquals("Name DESC", update.getOrderBy().toString());
    assertEquals("Other", update.getFromTables().get(0).getName());
    assertEquals("o", update.getFromTables().get(0).getAlias());
    assertEquals("Id = '1'", update.getWhere().toString());
    // The "=" before the SELECT is optional.
    for (String sql : new String[] { "UPDATE Account SET (Name, Rating) = SELECT N, R FROM Staging",
        "UPDATE Account (Name, Rating) SELECT N, R FROM Staging" }) {
      update = parse(sql);
      assertEquals("(Name, Rating)", update.getColumns().toString());
      assertEquals("Staging", update.getSelectStatement().getTableName());
      assertEquals("(N, R)", update.getSelectStatement().getColumns().toString());
    }
  }

  @Test
  public void reportsSyntaxErrors() throws Exception {
    assertError("SQL column count does not match.", "UPDATE Account SET (A, B) = SELECT X FROM S");
    assertError("Column name '*' cannot be used for UPDATE-SELECT query.", "UPDATE Account SET (*) = SELECT X FROM S");
    assertError("Expected '=' but found '>'.", "UPDATE Account SET Name > 'x'");
    assertError("Expected column=value expression but found 'Name'.", "UPDATE Account SET Name WHERE Id = 1");
    assertError("Incorrect syntax near 'WHERE'.", "UPDATE Account WHERE Id = '1'");
    assertError("Expected table name but statement ended prematurely.", "UPDATE");
    assertError("Incorrect syntax near 'x'.", "UPDATE Account SET Name = 'a' WHERE Id = 1 x");
    assertError("Expected condition but found 'Active'.", "UPDATE Account SET Name = 'a' WHERE Active");
    assertError("Expected ')' but statement ended prematurely.", "UPDATE Account SET Name = 'a' WHERE Id IN (1");
    assertError("Unclosed quotation mark near ''a'.", "UPDATE Account SET Name = 'a");
  }

  @Test
  public void cloneSharesNoNodeAndAddWhereAnds() throws Exception {
    UpdateStatement update = parse("UPDATE Account SET Name = 'x' FROM Other o WHERE Id = '1' ORDER BY Name");
    UpdateStatement copy = (UpdateStatement)update.clone();
    assertEquals("Account", copy.getTableName());
    assertEquals("(Name = 'x')", copy.getColumns().toString());
    assertEquals("Id = '1'", copy.getWhere().toString());
    assertEquals("Name", copy.getOrderBy().toString());
    assertEquals("o", copy.getFromTables().get(0).getAlias());
    assertNotSame(update.getColumns().get(0), copy.getColumns().get(0));
    assertNotSame(((Assignment)update.getColumns().get(0)).getValue(), ((Assignment)copy.getColumns().get(0)).getValue());
    assertNotSame(((ComparisonExpr)update.getWhere()).getRight(), ((ComparisonExpr)copy.getWhere()).getRight());
    assertNotSame(update.getFromTables().get(0), copy.getFromTables().get(0));
    assertNotSame(update.getOrderBy(), copy.getOrderBy());
    UpdateStatement fromSelect = parse("UPDATE Account (Name) SELECT N FROM Staging");
    SelectStatement select = ((UpdateStatement)fromSelect.clone()).getSelectStatement();
    assertEquals("(N)", select.getColumns().toString());
    assertNotSame(fromSelect.getSelectStatement().getColumns().get(0), select.getColumns().get(0));

    Condition extra = (Condition)ParserUtils.parseExpression(new SqlParser("Rating > 2"), copy);
    copy.addWhere(extra);
    assertEquals(LogicalOp.And, ((BinaryCondition)copy.getWhere()).getOperator());
    assertEquals("Id = '1' AND Rating > 2", copy.getWhere().toString());
    assertEquals("Id = '1'", update.getWhere().toString());
    fromSelect.addWhere(extra);
    assertSame(extra, fromSelect.getWhere());
  }

  @Test
  public void parsesTheSelectClausesTheReportReads() throws Exception {
    SelectBuilder select = ParserUtils.parseSelect(new SqlParser("SELECT r.Name, * FROM dbo.Report r"
      + " LEFT OUTER JOIN [Other Table] o ON r.Id = o.Id"
      + " WHERE \"Page\" LIKE 'it''s%' OR NOT (A = 1 AND B IN (1, 2)) AND C IN (SELECT X FROM S)"
      + " HAVING D >= NULL ORDER BY Name DESC, Id LIMIT 10 OFFSET 5 UNION ALL SELECT * FROM Report"), null);
    assertEquals("r", ((Assignment)select.getSelectExpressions().get(0)).getTableAlias());
    assertTrue(select.getColumns().get(1) instanceof WildcardColumnRef);
    assertEquals("Report", select.getReportType());
    assertEquals("dbo", select.getTables().get(0).getSchema());
    assertEquals("Other Table", select.getJoins().get(0).table.getName());
    // OR binds loosest, then AND, then NOT; NOT (x) is NOT around the bracketed x.
    BinaryCondition or = (BinaryCondition)select.getWhereClause();
    assertEquals(LogicalOp.Or, or.getOperator());
    ComparisonExpr like = (ComparisonExpr)or.getLeft();
    assertEquals("Page", ((ColumnRef)like.getLeft()).getName());
    assertEquals("it's%", ((LiteralExpr)like.getRight()).getValue());
    BinaryCondition and = (BinaryCondition)or.getRight();
    UnaryCondition not = (UnaryCondition)and.getLeft();
    Parenthesized inner = (Parenthesized)((UnaryCondition)not.getOperand()).getOperand();
    assertEquals("A = 1 AND B IN (1, 2)", inner.getInner().toString());
    assertEquals(ComparisonOp.IN, ((ComparisonExpr)and.getRight()).getOperator());
    assertEquals(1, select.getSubqueries().size());
    assertEquals("D >= NULL", select.getHaving().toString());
    assertEquals("Name DESC, Id", select.getOrderBy().toString());
    assertEquals("10", select.getLimit());
    assertEquals("5", select.getOffset());
    assertEquals(1, select.getUnions().size());

    SelectBuilder plain = ParserUtils.parseSelect(new SqlParser("SELECT Name FROM Report"), null);
    assertTrue(plain.getJoins().isEmpty() && plain.getUnions().isEmpty() && plain.getSubqueries().isEmpty());
    assertNull(plain.getWhereClause());
    assertNull(plain.getHaving());
    assertNull(plain.getOrderBy());
    assertNull(plain.getOffset());
  }
}
