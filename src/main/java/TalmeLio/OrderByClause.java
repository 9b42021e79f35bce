/*
 * Holds ORDER BY columns with a descending flag for each; toString joins them with commas and adds
 * DESC where set, and clone copies each column.
 */
package TalmeLio;

import java.util.ArrayList;

public class OrderByClause
  implements SqlExpression
{
  private final ExpressionList<ColumnRef> columns = new ExpressionList<ColumnRef>();
  /**
   * Entry i belongs to column i, and add is the only writer, so both lists always keep the same
   * length.
   */
  private final ArrayList<Boolean> descending = new ArrayList<Boolean>();

  void add(ColumnRef column, boolean desc) {
    columns.add(column);
    descending.add(desc);
  }

  @Override
  public Object clone() {
    OrderByClause copy = new OrderByClause();
    for (int i = 0; i < columns.size(); i++) {
      copy.add((ColumnRef)columns.get(i).clone(), descending.get(i));
    }
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      text.append(i == 0 ? "" : ", ").append(columns.get(i)).append(descending.get(i) ? " DESC" : "");
    }
    return text.toString();
  }
}
