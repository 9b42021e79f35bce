/*
 * Combines a table's settings, looked up without regard to case through ReportSettings, with its
 * column list and resource type. Columns are also matched by name ignoring case, and the first
 * match wins. hasColumn only tests whether a name exists, while getColumn raises a SQL-category
 * ReportException for an unknown name.
 */
package TalmeLio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A table's settings together with its columns; the resource type is the table name.
 */
public class ReportContext extends ReportSettings {
    private String resourceType;
    private ArrayList<ColumnMetadata> columns;

    public ReportContext(String resourceType, Hashtable<String, String> properties, ArrayList<ColumnMetadata> columns) {
        super(properties);
        this.resourceType = resourceType;
        this.columns = columns;
    }

    /**
     * Same as getValue, so property names match without regard to case.
     */
    public String getProperty(String name) {
        return this.getValue(name);
    }

    public String getResourceType() {
        return this.resourceType;
    }

    public ArrayList<ColumnMetadata> getColumns() {
        return this.columns;
    }

    public boolean hasColumn(String name) {
        return this.findColumn(name) != null;
    }

    public ColumnMetadata getColumn(String name) throws ReportException {
        ColumnMetadata column = this.findColumn(name);
        if (column == null) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "Column '{0}' not found", name);
        }
        return column;
    }

    private ColumnMetadata findColumn(String name) {
        // Linear scan in list order, so a duplicate name in another case is never reached.
        for (ColumnMetadata column : this.columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }
}
