package TalmeLio;

import java.util.List;

/**
 * One side of a WHERE comparison as SessionCache.extractFilter resolves it.
 */
public class FilterValue {
    ColumnMetadata column;
    String value;
    List<String> list;
    /**
     * Public and writable from anywhere; the other fields are set only within the package.
     */
    public String internalName;

    public ColumnMetadata getColumn() {
        return this.column;
    }

    public String getValue() {
        return this.value;
    }

    public List<String> getList() {
        return this.list;
    }
}
