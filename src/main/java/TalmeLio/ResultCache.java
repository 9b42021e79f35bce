package TalmeLio;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values a connection keeps for its session; synchronised since queries may share a connection.
 */
public class ResultCache {
    private Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public Object get(String key) {
        return this.values.get(key);
    }

    public void put(String key, Object value) {
        // Each call is atomic, but a get then a put is not, so two queries may both miss and both
        // store.
        this.values.put(key, value);
    }
}
