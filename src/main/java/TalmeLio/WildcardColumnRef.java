package TalmeLio;

/**
 * "*" or "alias.*" in a column list.
 */
public class WildcardColumnRef
  extends ColumnRef
{
  public WildcardColumnRef(String tableAlias) {
    super(tableAlias, "*");
  }

  /**
   * Keeps the table alias, so a copy of "r.*" stays bound to r.
   */
  @Override
  public Object clone() {
    return new WildcardColumnRef(getTableAlias());
  }
}
