package TalmeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Session-wide helpers of the report code: the connection's cache, table settings, requests,
 * URL templates and the filters a WHERE comparison gives.
 */
public class SessionCache {

    // The same API base URL that ReportHelper builds its URLs on.
    private static final String API_BASE_URL = "https://analytics.adobe.io/";

    public static Object getValue(ResultCache cache, String key) {
        return cache.get(key);
    }

    public static void putValue(ResultCache cache, String key, Object value) {
        cache.put(key, value);
    }

    /**
     * Cached per connection under the lower-cased table name, so "Report" and "report" share one
     * look-up. A null table is keyed as "reportsettings:".
     */
    public static ReportSettings getReportSettings(ConnectionConfig config, String table, boolean required) throws ApiException {
        String key = "reportsettings:" + (table == null ? "" : table.toLowerCase());
        ReportSettings settings = (ReportSettings) getValue(config.getResultCache(), key);
        if (settings == null) {
            try {
                settings = config.getReportContext(config.getCatalog(), config.getSchema(), table);
            }
            catch (ApiException ex) {
                if (required) {
                    throw ex;
                }
                return null;
            }
            putValue(config.getResultCache(), key, settings);
        }
        return settings;
    }

    public static HttpRequest newRequest(ConnectionConfig config) {
        return new HttpRequest();
    }

    /**
     * operators is a comma-separated list, compared trimmed and without case, so "=, <>,in"
     * supports IN. Null operators give false.
     */
    public static boolean supportsOperator(String operators, ComparisonOp op) {
        for (String text : StringUtils.split(operators, ",")) {
            if (StringUtils.equalsIgnoreCase(text, op.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the first template whose placeholders the parameters all fill; when none fits, the
     * error names what the last (most general) template still misses.
     */
    public static String expandPath(List<PathParameter> params, String[] templates, ConnectionConfig config) throws ApiException {
        String missing = null;
        for (String template : templates) {
            String path = template;
            for (PathParameter param : params) {
                // URLEncoder turns '{' into %7B, so any brace left after filling belongs to an
                // unfilled placeholder. For example, "{company}/reports" with company=comp1 gives
                // "comp1/reports". A null value fills as an empty string.
                path = path.replace("{" + param.getName() + "}", StringUtils.encodeUrl(param.getValue()));
            }
            int open = path.indexOf('{');
            if (open < 0) {
                return API_BASE_URL + path;
            }
            // Each template overwrites this, so the error names the first unfilled placeholder of
            // the last template.
            missing = path.substring(open + 1, path.indexOf('}', open));
        }
        throw ErrorFactory.create(393220, ErrorCategory.SQL, "A value for the parameter '{0}' is required.", missing);
    }

    /**
     * True when the comparison puts a column of the table on the left and a literal (for IN, a
     * list of literals) on the right; left then holds the column, its name and its internal name.
     */
    public static boolean extractFilter(ComparisonExpr comparison, FilterValue left, FilterValue right, ReportContext metadata, ComparisonOp op, String attr) throws ReportException {
        // Only the form "column op value" counts. A literal on the left, or a column the table
        // lacks, gets no filter.
        if (!(comparison.getLeft() instanceof ColumnRef) || !metadata.hasColumn(((ColumnRef) comparison.getLeft()).getName())) {
            return false;
        }
        SqlExpression value = comparison.getRight();
        if (op == ComparisonOp.IN) {
            if (!(value instanceof ExpressionList)) {
                return false;
            }
            // The items are collected apart and stored only when every one is a literal, so a
            // failed IN leaves right unchanged.
            ArrayList<String> list = new ArrayList<String>();
            for (Object item : (ExpressionList) value) {
                if (!(item instanceof LiteralExpr)) {
                    return false;
                }
                list.add(((LiteralExpr) item).getValue());
            }
            right.list = list;
        }
        else if (value instanceof LiteralExpr) {
            right.value = ((LiteralExpr) value).getValue();
        }
        else {
            return false;
        }
        // left is written only once the match is certain, so a false result never leaves it half
        // set.
        ColumnMetadata column = metadata.getColumn(((ColumnRef) comparison.getLeft()).getName());
        left.column = column;
        left.value = column.getName();
        // Falls back to the column name when the attribute is missing or empty.
        left.internalName = StringUtils.firstNonEmpty(column.getAttribute(attr), column.getName());
        return true;
    }
}
