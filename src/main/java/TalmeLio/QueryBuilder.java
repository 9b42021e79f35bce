package TalmeLio;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;

/**
 * Builds a JSON document by writing values to paths such as /JSON/globalFilters[0]/itemIds/[1].
 * Missing objects and arrays on the way are created; arrays grow to the index written.
 */
public class QueryBuilder {
  private final ObjectNode root = JsonNodeFactory.instance.objectNode();

  public void setValue(String path, String value, ParamType type) {
    // Steps become field names and array indexes, so "name[i]" and "name/[i]" give the same keys.
    ArrayList<Object> keys = new ArrayList<Object>();
    // The leading "/" leaves steps[0] empty and steps[1] is JSON. "/JSON/a[0]/b" gives the keys a,
    // 0, b.
    String[] steps = path.split("/");
    // The first step names the document itself (/JSON).
    for (int s = 2; s < steps.length; s++) {
      String step = steps[s];
      int open = step.indexOf('[');
      if (open < 0) {
        keys.add(step);
        continue;
      }
      if (open > 0)
        keys.add(step.substring(0, open));
      // A non-numeric index or a missing ']' throws. Text after ']' is ignored: "a[0]b" gives a,
      // 0.
      keys.add(Integer.valueOf(step.substring(open + 1, step.indexOf(']'))));
    }
    com.fasterxml.jackson.databind.JsonNode node = root;
    for (int k = 0; k < keys.size(); k++) {
      Object key = keys.get(k);
      com.fasterxml.jackson.databind.JsonNode child;
      if (k < keys.size() - 1) {
        // The next key says what this step must hold: an index needs an array, a name an object.
        boolean array = keys.get(k + 1) instanceof Integer;
        child = key instanceof Integer ? node.get((Integer)key) : node.get((String)key);
        // An existing node of the wrong kind is replaced, and what it held is lost.
        if (child != null && (array ? child.isArray() : child.isObject())) {
          node = child;
          continue;
        }
        child = array ? JsonNodeFactory.instance.arrayNode() : JsonNodeFactory.instance.objectNode();
      } else {
        // The last key always gets a text node, replacing whatever was there.
        child = JsonNodeFactory.instance.textNode(value);
      }
      if (key instanceof Integer) {
        // A path whose first key is an index fails here, because the root is an object.
        ArrayNode list = (ArrayNode)node;
        // Gaps left by a higher index stay null until written.
        while (list.size() <= (Integer)key)
          list.addNull();
        // Writing [2] into an empty array gives [null, null, "v"].
        list.set((Integer)key, child);
      } else {
        ((ObjectNode)node).set((String)key, child);
      }
      node = child;
    }
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
