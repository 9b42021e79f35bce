/*
 * Wraps a condition so it prints inside brackets; clone also clones the inner condition, so the
 * copy does not share it.
 */
package TalmeLio;

public class Parenthesized
  extends Condition
{
  private final Condition inner;

  public Parenthesized(Condition inner) {
    this.inner = inner;
  }

  public Condition getInner() {
    return inner;
  }

  @Override
  public Object clone() {
    return new Parenthesized((Condition)inner.clone());
  }

  @Override
  public String toString() {
    return "(" + inner + ")";
  }
}
