package TalmeLio;

import java.util.ArrayList;

/**
 * A metric of a report request: the API's id for it, the column it fills, its sort and filters.
 */
public class MetricSpec {
    private String id;
    private String name;
    private String sort;
    private ArrayList<ReportFilter> filters;

    public MetricSpec(ColumnMetadata column) {
        // Uses the other:internalname attribute as the API id when it has a value, and the column
        // name otherwise.
        this.id = StringUtils.firstNonEmpty(column.getAttribute("other:internalname"), column.getName());
        this.name = column.getName();
    }

    public String getId() {
        return this.id;
    }

    // The response names its columns after the selected column.
    public String getColumnId() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public String getSort() {
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Sort and filters stay null until set; the constructor fills only id and name.
     */
    public ArrayList<ReportFilter> getFilters() {
        return this.filters;
    }

    public void setFilters(ArrayList<ReportFilter> filters) {
        this.filters = filters;
    }
}
