/*
 * A column named in a statement, with an optional table alias; Assignment extends it to carry a
 * value.
 */
package TalmeLio;

public class ColumnRef
  implements SqlExpression
{
  private final String tableAlias;
  private final String name;

  public ColumnRef(String tableAlias, String name) {
    this.tableAlias = tableAlias;
    this.name = name;
  }

  public String getTableAlias() {
    return tableAlias;
  }

  public String getName() {
    return name;
  }

  @Override
  public Object clone() {
    return new ColumnRef(tableAlias, name);
  }

  @Override
  public String toString() {
    // Without an alias only the name prints, e.g. "Page" rather than "t.Page".
    return tableAlias == null ? name : tableAlias + "." + name;
  }
}
