package TalmeLio;

import java.util.ArrayList;

/**
 * A list of nodes; it is a node itself so that an IN list can be the right side of a comparison.
 */
public class ExpressionList<T>
  extends ArrayList<T>
  implements SqlExpression
{
  @Override
  @SuppressWarnings("unchecked")
  public Object clone() {
    // Copies each element, so that a cloned statement shares no node with the original.
    ExpressionList<T> copy = new ExpressionList<T>();
    for (T item : this) {
      // Elements that are not nodes are shared, not copied.
      copy.add(item instanceof SqlExpression ? (T)((SqlExpression)item).clone() : item);
    }
    return copy;
  }

  @Override
  public String toString() {
    String text = super.toString();
    // Swaps ArrayList's brackets for parentheses: [a, b] prints as (a, b), as an IN list reads.
    return "(" + text.substring(1, text.length() - 1) + ")";
  }
}
