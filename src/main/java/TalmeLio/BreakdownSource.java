package TalmeLio;

/**
 * The dimension and item that a breakdown filter narrows the report to.
 */
public class BreakdownSource {
  private String dimension;
  private String itemId;

  /**
   * Both parts are set only here; there are no setters.
   */
  public BreakdownSource(String dimension, String itemId) {
    this.dimension = dimension;
    this.itemId = itemId;
  }

  public String getDimension() {
    return dimension;
  }

  public String getItemId() {
    return itemId;
  }
}
