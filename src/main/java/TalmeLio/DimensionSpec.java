package TalmeLio;

/**
 * A dimension of a report request: the API's name for it and how it is sorted.
 */
public class DimensionSpec {
    private String dimension;
    private String sort;
    private String sortColumn;

    public DimensionSpec(ColumnMetadata column) {
        // The schema's other:internalname attribute is the API's name; a column without one uses
        // its own name. Sort and sort column stay null until set.
        this.dimension = StringUtils.firstNonEmpty(column.getAttribute("other:internalname"), column.getName());
    }

    public String getDimension() {
        return this.dimension;
    }

    public String getSort() {
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    // Names the metric the sort applies to; without one the sort is the dimension's own.
    public String getSortColumn() {
        return this.sortColumn;
    }

    public void setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
    }
}
