/*
 * Holds the fields of one report request item as mutable properties; any field never set reads as
 * null. The date range and the expression share a single field.
 */
package TalmeLio;

/**
 * An item of a report request: a date range, segment, breakdown or metric filter.
 */
public class ReportFilter {
    private String id;
    private String type;
    private String dimension;
    private String itemId;
    /**
     * The arrays are stored and returned as given, without copying, so later changes to the
     * caller's array show through.
     */
    private String[] itemIds;
    private String segmentId;
    private String[] extraItemIds;
    /**
     * Written only by setExpression and read by getDateRange.
     */
    private String dateRange;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDimension() {
        return this.dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String[] getItemIds() {
        return this.itemIds;
    }

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }

    public String getSegmentId() {
        return this.segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public String[] getExtraItemIds() {
        return this.extraItemIds;
    }

    public void setExtraItemIds(String[] extraItemIds) {
        this.extraItemIds = extraItemIds;
    }

    // A date-range item's expression is the range it sends, so both names share one value.
    public String getDateRange() {
        return this.dateRange;
    }

    public void setExpression(String expression) {
        this.dateRange = expression;
    }
}
