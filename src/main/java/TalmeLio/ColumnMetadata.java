package TalmeLio;

import java.util.Hashtable;

/**
 * A column of a report table: its name, java.sql.Types code and attributes (names without regard
 * to case).
 */
public class ColumnMetadata {
    private String name;
    /**
     * A java.sql.Types code; the schema loader uses VARCHAR when a column gives none.
     */
    private int sqlType;
    private boolean transformed;
    private Hashtable<String, String> attributes = new Hashtable<String, String>();

    public ColumnMetadata(String name, int sqlType, boolean transformed, Hashtable<String, String> attributes) {
        this.name = name;
        this.sqlType = sqlType;
        this.transformed = transformed;
        // Keys are lower-cased here and in getAttribute, so "Other:InternalName" finds
        // "other:internalname". Of two keys that differ only by case, just one value survives.
        for (String key : attributes.keySet()) {
            this.attributes.put(key.toLowerCase(), attributes.get(key));
        }
    }

    public String getName() {
        return this.name;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    // A transformed column's values carry the prefix of the report type (metrics/, variables/).
    public boolean isTransformed() {
        return this.transformed;
    }

    public String getAttribute(String name) {
        return this.attributes.get(name.toLowerCase());
    }
}
