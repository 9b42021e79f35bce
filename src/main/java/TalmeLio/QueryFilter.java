package TalmeLio;

/**
 * A filter the API applies: a query-string or path parameter, or a date filter.
 */
public class QueryFilter {
    private String name;
    private String value;
    private ComparisonOp operator;
    private ColumnMetadata column;

    /**
     * Stores the arguments as given; nothing is checked.
     */
    public QueryFilter(String name, String value, ComparisonOp operator, ColumnMetadata column) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public String getValue() {
        return this.value;
    }

    public ComparisonOp getOperator() {
        return this.operator;
    }

    public ColumnMetadata getColumn() {
        return this.column;
    }
}
