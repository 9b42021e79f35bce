package TalmeLio;

import java.util.Map;

/**
 * One row of a JSON response. Field names match without regard to case, as the paths do.
 */
public class JsonNode {
  private final com.fasterxml.jackson.databind.JsonNode node;

  JsonNode(com.fasterxml.jackson.databind.JsonNode node) {
    this.node = node;
  }

  // The field's text; null when it is absent or JSON null.
  public String getValue(String field) {
    com.fasterxml.jackson.databind.JsonNode value = field(node, field);
    return (value == null) ? null : text(value);
  }

  static com.fasterxml.jackson.databind.JsonNode field(com.fasterxml.jackson.databind.JsonNode node, String name) {
    // The first field whose name matches ignoring case wins. A JSON null counts as absent, so
    // callers get null either way.
    for (Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> entry : node.properties()) {
      if (entry.getKey().equalsIgnoreCase(name))
        return entry.getValue().isNull() ? null : entry.getValue();
    }
    return null;
  }

  // An object or array gives its JSON text, so an error path ending at one still yields a message.
  static String text(com.fasterxml.jackson.databind.JsonNode value) {
    return value.isValueNode() ? value.asText() : value.toString();
  }
}
