package TalmeLio;

import java.util.Hashtable;

/**
 * The other: properties of a report table, looked up without regard to case.
 */
public class ReportSettings {
    private Hashtable<String, String> values = new Hashtable<String, String>();

    public ReportSettings(Hashtable<String, String> values) {
        // Keys are lowercased here and on lookup. Of two keys that differ only in case, one
        // overwrites the other, in no fixed order.
        for (String name : values.keySet()) {
            this.values.put(name.toLowerCase(), values.get(name));
        }
    }

    public String getValue(String name) {
        return this.values.get(name.toLowerCase());
    }
}
