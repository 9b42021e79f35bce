package TalmeLio;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON response by paths such as "/json/imsOrgs/companies": "/json" is the document, each
 * further step a field name matched without regard to case. Arrays met on the way are walked
 * through, so one path can give many rows, and a trailing slash is allowed.
 */
public class JsonPathReader {
  private final ObjectMapper parser;
  /**
   * The whole document is the default row source: an array body gives one row per element, an
   * object body a single row.
   */
  private String rowPath = "/json";
  private String lastPagePath;
  private boolean strict = true;
  private ResultCollector collector;
  private String lastPageValue;

  public JsonPathReader(ObjectMapper parser) {
    this.parser = parser;
  }

  public void setRowPath(String rowPath) {
    this.rowPath = rowPath;
  }

  public void setLastPagePath(String lastPagePath) {
    this.lastPagePath = lastPagePath;
  }

  // Strict: a response without the row path is an error; otherwise it just has no rows.
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public boolean isStrict() {
    return strict;
  }

  public void setCollector(ResultCollector collector) {
    this.collector = collector;
  }

  // The text at the last-page path of the last response read; null when it had none.
  public String getLastPageValue() {
    return lastPageValue;
  }

  com.fasterxml.jackson.databind.JsonNode parse(String body) throws ApiException {
    try {
      return parser.readTree(body);
    } catch (IOException e) {
      // Parse failures become an ApiException with code 0 and the data source category.
      throw ErrorFactory.create(0, "The response is not valid JSON: {0}", e.getMessage());
    }
  }

  void read(String body) throws ApiException {
    com.fasterxml.jackson.databind.JsonNode root = parse(body);
    // A collector must be set before read whenever the path finds rows.
    List<com.fasterxml.jackson.databind.JsonNode> found = select(root, rowPath);
    if (found.isEmpty() && strict)
      throw ErrorFactory.create(0, "The path '{0}' was not found in the response.", rowPath);
    // An array at the end of the path gives one row per element.
    for (com.fasterxml.jackson.databind.JsonNode node : found)
      for (com.fasterxml.jackson.databind.JsonNode row : elements(node))
        collector.getResults().add(new JsonNode(row));
    // Read from the whole document after the rows. It is reset to null on each read when no
    // last-page path is set.
    lastPageValue = (lastPagePath == null) ? null : first(root, lastPagePath);
  }

  // The text of the first node at the path, or null.
  static String first(com.fasterxml.jackson.databind.JsonNode root, String path) {
    List<com.fasterxml.jackson.databind.JsonNode> found = select(root, path);
    // Only the first match counts: a path through an array gives the value of its first element.
    return found.isEmpty() ? null : JsonNode.text(found.get(0));
  }

  private static List<com.fasterxml.jackson.databind.JsonNode> select(com.fasterxml.jackson.databind.JsonNode root, String path) {
    List<com.fasterxml.jackson.databind.JsonNode> nodes = new ArrayList<>();
    // A missing root starts with no nodes, so every path then finds nothing.
    if (root != null && !root.isMissingNode())
      nodes.add(root);
    // "/json/imsOrgs/companies/" splits to "", "json", "imsOrgs", "companies"; split drops the
    // trailing empty step. Whatever the second step holds is skipped unread.
    String[] steps = path.split("/");
    // steps[0] is empty and steps[1] is "json", the document itself.
    for (int i = 2; i < steps.length; i++) {
      // A doubled slash gives an empty step, which leaves the nodes as they are.
      if (steps[i].isEmpty())
        continue;
      List<com.fasterxml.jackson.databind.JsonNode> next = new ArrayList<>();
      for (com.fasterxml.jackson.databind.JsonNode node : nodes) {
        // Arrays on the way are entered: for {"a":[{"b":1},{"b":2}]}, /json/a/b gives two nodes.
        for (com.fasterxml.jackson.databind.JsonNode item : elements(node)) {
          com.fasterxml.jackson.databind.JsonNode child = JsonNode.field(item, steps[i]);
          // Items without the field drop out rather than failing the whole path.
          if (child != null)
            next.add(child);
        }
      }
      nodes = next;
    }
    return nodes;
  }

  private static List<com.fasterxml.jackson.databind.JsonNode> elements(com.fasterxml.jackson.databind.JsonNode node) {
    List<com.fasterxml.jackson.databind.JsonNode> items = new ArrayList<>();
    // Only one level is flattened, so an array of arrays yields the inner arrays as rows.
    if (node.isArray())
      node.forEach(items::add);
    else
      items.add(node);
    return items;
  }
}
