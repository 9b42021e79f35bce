package TalmeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows that a JsonPathReader finds at its row path, in document order.
 */
public class ResultCollector {
  private final List<JsonNode> results = new ArrayList<>();

  /**
   * Returns the list itself; rows added through it are kept.
   */
  public List<JsonNode> getResults() {
    return results;
  }
}
