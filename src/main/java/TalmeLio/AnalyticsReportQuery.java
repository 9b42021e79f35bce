/*
 * Turns a parsed SELECT into a request for an analytics reporting web service: it picks metrics
 * and dimensions, turns WHERE conditions into URL query filters, date filters, a segment id and
 * per-dimension search clauses, and builds the URL and request body items. When client-side
 * filtering is allowed, execute runs the base class path and then buildRequestItems; otherwise it
 * validates the select list, pushes the whole WHERE tree through buildClause, rejects clauses the
 * server cannot handle, and then calls buildRequestItems and prepareRequest in that order.
 * buildClause walks the condition tree recursively and writes into shared fields (queryFilters,
 * dateFilters, segmentId, clauseByDimension, clauseBuilder) and records conditions it cannot push
 * down in clauseParts. buildRequestItems reads the date and segment state the filter pass left
 * behind, and getHeaders later reads the clause state once per dimension. clauseBuilder is never
 * reset in this class, so one instance serves one query.
 */
package TalmeLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * statement, metadata, queryFilters, clauseParts, reportContext and requestUrl are used here but
 * declared in the base class.
 */
public class AnalyticsReportQuery extends AbstractReportQuery
{
    private String companyId;
    /**
     * Set to true once a filter value on a transformed column has had its prefix stripped; nothing
     * in this class sets it back to false.
     */
    private boolean valueTransformed = false;
    /**
     * When true, validateSelectStatement fills metrics and dimensions, and prepareRequest uses the
     * "report" template and adds no rsid filter.
     */
    private boolean metadataMode = false;
    /**
     * Recomputed for each comparison; when true the filter is still sent to the server, but
     * buildClause records a marker clause part in place of the expression.
     */
    private boolean partialMatchOnly = false;
    /**
     * Keyed by lowercase column name, so selecting the same dimension twice keeps one entry while
     * dimensionIds, which keeps selection order, gets the name twice.
     */
    private Hashtable<String, DimensionSpec> dimensions = new Hashtable<String, DimensionSpec>();
    /**
     * Holds at most the keys StartDate, EndDate and DateRangeId; a later comparison on the same
     * key replaces the earlier one.
     */
    Hashtable<String, QueryFilter> dateFilters = new Hashtable<String, QueryFilter>();
    /**
     * Replaced with a new list on each buildRequestItems call.
     */
    private ArrayList<ReportFilter> requestItems = new ArrayList<ReportFilter>();
    private ArrayList<ReportFilter> items = new ArrayList<ReportFilter>();
    private ArrayList<MetricSpec> metrics = new ArrayList<MetricSpec>();
    /**
     * One table reused across getHeaders calls and returned by reference, so entries from the
     * previous dimension stay unless overwritten or removed.
     */
    private Hashtable<String, String> headers = new Hashtable<String, String>();
    
    private String rsid;
    private String limit;
    private String expansion;
    private String segmentId;
    private String timeZone;
    
    /**
     * Lowercase dimension name mapped to the search clause text built from all comparisons on that
     * dimension.
     */
    private Hashtable<String, String> clauseByDimension = new Hashtable<String, String>();
    private boolean clientSideFilteringAllowed = true;
    
    /**
     * Effective values of DateRangeId, StartDate, EndDate and SegmentId after defaults are
     * applied, for callers through getResolvedParams.
     */
    private Hashtable resolvedParams = new Hashtable();
    /**
     * Used by buildDateRange only when no StartDate, EndDate or mobile scorecard range applies; it
     * takes priority over fallbackDateRange.
     */
    private String customDateRange;
    private String fallbackDateRange = null;
    
    /**
     * Text of the whole condition tree, with parentheses and operators, built up across every
     * buildClause call.
     */
    private StringBuilder clauseBuilder = new StringBuilder();
    /**
     * buildClausePart writes the single new comparison here, and buildClause copies it into
     * clauseBuilder and resets it right after.
     */
    private StringBuilder pendingClause = new StringBuilder();
    /**
     * Set once any OR whose left side was pushed down has been built; it is not cleared
     * afterwards.
     */
    private boolean orClauseMatched = false;
    private ArrayList<String> dimensionIds = new ArrayList<String>();
    /**
     * Passed to SessionCache.expandPath and to the preset date range lookup.
     */
    private ConnectionConfig requestContext;
    
    public AnalyticsReportQuery(BaseStatement statement, ReportContext context) {
        super(statement, context);
    }
    
    /**
     * Acts only in metadata mode. A wildcard adds every column flagged as a default dimension and
     * every metric column, not only default metrics; a named column becomes a dimension or a
     * metric according to its flags. If nothing was picked, defaults are added: for example,
     * SELECT of only a dimension adds all default metrics, and an error is raised if the metadata
     * flags no default metric either.
     */
    @Override
    public void validateSelectStatement() throws ReportException {
        ExpressionList list = statement.getSelectExpressions();
        if (metadataMode) {
            for (ColumnRef ref : (ExpressionList<ColumnRef>) list) {
                if (ref instanceof WildcardColumnRef) {
                    for (ColumnMetadata column : metadata.getColumns()) {
                        // Attributes are read with a false default, so a column lacking the flag
                        // is never treated as a dimension.
                        if (StringUtils.toBoolean(column.getAttribute("other:isdimension"), false) && StringUtils.toBoolean(column.getAttribute("other:isdefaultdimension"), false)) {
                            dimensions.put(column.getName().toLowerCase(), new DimensionSpec(column));
                            dimensionIds.add(column.getName().toLowerCase());
                        }
                        else if (StringUtils.toBoolean(column.getAttribute("other:ismetric"), false)) {
                            metrics.add(new MetricSpec(column));
                        }
                    }
                }
                else if (ref instanceof Assignment) {
                    if (StringUtils.toBoolean(metadata.getColumn(ref.getName()).getAttribute("other:isdimension"), false)) {
                        dimensions.put(ref.getName().toLowerCase(), new DimensionSpec(metadata.getColumn(ref.getName())));
                        dimensionIds.add(ref.getName().toLowerCase());
                    }
                    else if (StringUtils.toBoolean(metadata.getColumn(ref.getName()).getAttribute("other:ismetric"), false)) {
                        metrics.add(new MetricSpec(metadata.getColumn(ref.getName())));
                    }
                }
            }
            // Default metrics are added only when the select list named none, so an explicit
            // metric list is never widened.
            if (metrics.size() == 0) {
                addDefaultMetrics();
                if (metrics.size() == 0) {
                    throw ErrorFactory.create(393218, ErrorCategory.SQL, "The query is missing metrics. Please specify at least one of the allowed metrics for this report.");
                }
            }
            // Dimensions are optional; an empty result after adding defaults is allowed.
            if (dimensions.size() == 0) {
                addDefaultDimensions();
            }
        }
    }
    
    /**
     * Adds only columns flagged both as a metric and as a default metric, in metadata column
     * order.
     */
    private void addDefaultMetrics() throws ReportException {
        for (ColumnMetadata column : metadata.getColumns()) {
            if (!StringUtils.toBoolean(column.getAttribute("other:ismetric"), false)) {
                continue;
            }
            if (!StringUtils.toBoolean(column.getAttribute("other:isdefaultmetric"), false)) {
                continue;
            }
            metrics.add(new MetricSpec(column));
        }
    }
    
    /**
     * Called only when dimensions is empty; dimensions and dimensionIds are always filled
     * together, so dimensionIds is empty too and gets no duplicates here.
     */
    private void addDefaultDimensions() throws ReportException {
        for (ColumnMetadata column : metadata.getColumns()) {
            if (StringUtils.toBoolean(column.getAttribute("other:isdimension"), false) && StringUtils.toBoolean(column.getAttribute("other:isdefaultdimension"), false)) {
                dimensions.put(column.getName().toLowerCase(), new DimensionSpec(column));
                dimensionIds.add(column.getName().toLowerCase());
            }
        }
    }
    
    /**
     * Runs after the filter pass so queryFilters is complete. The rsid filter is added only
     * outside metadata mode, when rsid is set and the WHERE clause did not already supply one. The
     * expansion filter has no column, so buildUrl always puts it in the query string, replacing
     * any earlier expansion entry.
     */
    @Override
    protected void prepareRequest() throws ReportException {
        String[] templates = this.getUrlTemplates(this.metadataMode ? "report" : statement.getReportType());
        if (!this.metadataMode && !StringUtils.isBlank(this.rsid) && !this.queryFilters.containsKey("rsid")) {
            this.queryFilters.put("rsid", new QueryFilter("rsid", this.rsid, ComparisonOp.EQUAL, this.getRsidVariable()));
        }
        if (!StringUtils.isBlank(this.expansion)) {
            this.queryFilters.put("expansion", new QueryFilter(null, this.expansion, ComparisonOp.EQUAL, null));
        }
        this.requestUrl = this.buildUrl(templates);
    }
    
    /**
     * Returns the rsid column only when it exists and is flagged as a mirror; otherwise null, and
     * buildUrl then treats the rsid filter as a query-string parameter.
     */
    private ColumnMetadata getRsidVariable() throws ReportException {
        if (!metadata.hasColumn("rsid")) {
            return null;
        }
        ColumnMetadata column = metadata.getColumn("rsid");
        if (!StringUtils.toBoolean(column.getAttribute("other:mirror"), false)) {
            return null;
        }
        return column;
    }
    
    /**
     * Each filter whose column is flagged as a path parameter becomes a PathParameter; every other
     * filter, including those with a null column, becomes key=encoded value in the query string.
     * Hashtable enumeration order is unspecified, so query parameter order can vary between runs.
     * The company id is offered as the globalCompanyId path parameter when set.
     */
    private String buildUrl(String[] templates) throws ReportException {
        StringBuilder query = new StringBuilder();
        ArrayList<PathParameter> list = new ArrayList<PathParameter>();
        if (!StringUtils.isBlank(this.companyId)) {
            list.add(new PathParameter("globalCompanyId", this.companyId));
        }
        Enumeration<String> keys = this.queryFilters.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            QueryFilter filter = this.queryFilters.get(key);
            if (filter.getColumn() != null && StringUtils.toBoolean(filter.getColumn().getAttribute("other:isPathParameter"), false)) {
                list.add(new PathParameter(key, filter.getValue()));
            }
            else {
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(key).append("=").append(StringUtils.encodeUrl(filter.getValue()));
            }
        }
        String url = SessionCache.expandPath(list, templates, this.requestContext);
        // When the expanded URL already has a '?', as with the date range template, extra
        // parameters are joined with '&' rather than starting a second query string.
        if (query.length() > 0) {
            url += (StringUtils.contains(url, "?", false) ? "&" : "?");
            url += query;
        }
        return url;
    }
    
    
    /**
     * Returns true only when the whole tree was pushed to the server. On failure it throws if
     * client-side filtering is off; otherwise only clauseByDimension is cleared, so getHeaders
     * then sends no search clause for any dimension.
     */
    @Override
    public boolean applyQueryFilter(SqlExpression expression, ArrayList<QueryFilter> filters, boolean forCount) throws ReportException {
        if (!this.buildClause(expression, forCount, LogicalOp.Unknown)) {
            if (!this.clientSideFilteringAllowed) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            this.clauseByDimension.clear();
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * The column must be filterable and the operator listed either in its supported operators or
     * in its partial operators. The filter is stored in queryFilters under the column's
     * filtername, or its lowercase name, so a later comparison on the same column replaces it. A
     * partial-only match stores the filter but returns false.
     */
    @Override
    public boolean applyComparison(ComparisonOp op, FilterValue leftValue, FilterValue rightValue, boolean forCount) throws ReportException {
        ColumnMetadata column = leftValue.getColumn();
        boolean filterable = StringUtils.toBoolean(column.getAttribute("other:filterable"), false);
        boolean operatorSupported = SessionCache.supportsOperator(column.getAttribute("other:supportedoperators"), op);
        String name = StringUtils.firstNonEmpty(column.getAttribute("other:filtername"), column.getName().toLowerCase());
        this.partialMatchOnly = SessionCache.supportsOperator(column.getAttribute("other:partialOperators"), op);
        if (filterable && (operatorSupported || this.partialMatchOnly)) {
            String value = rightValue.getValue();
            // A LIKE is sent only when its pattern is classified as Contains; the wildcards are
            // stripped before sending, and any other pattern is left to the client.
            if (op == ComparisonOp.LIKE) {
                LikePattern.PatternKind kind = LikePattern.classify(value);
                if (kind != LikePattern.PatternKind.Contains) {
                    return false;
                }
                value = LikePattern.stripWildcards(value);
            }
            if (column.isTransformed()) {
                this.valueTransformed = true;
                value = this.stripPrefix(value);
            }
            this.queryFilters.put(name, new QueryFilter(leftValue.getValue(), value, op, column));
            return !this.partialMatchOnly;
        }
        return false;
    }
    
    /**
     * The report type is compared case-insensitively but the prefix case-sensitively; for example,
     * in a Metrics report "metrics/pageviews" becomes "pageviews", while "Metrics/pageviews" is
     * unchanged.
     */
    private String stripPrefix(String value) {
        String type = this.statement.getReportType();
        if (StringUtils.equalsIgnoreCase(type, "Metrics") && value.startsWith("metrics/")) {
            return value.substring("metrics/".length());
        }
        if (StringUtils.equalsIgnoreCase(type, "Dimensions") && value.startsWith("variables/")) {
            return value.substring("variables/".length());
        }
        return value;
    }
    
    /**
     * Collects the internal names of columns compared anywhere in the subtree, skipping names
     * already in unique. On a binary node the right side gets the names found on the left as its
     * unique list, so "x = 1 AND x = 2" yields ["x"], not ["x", "x"]. buildClause uses the size of
     * the result to tell whether a side touches exactly one distinct column.
     */
    private ArrayList<String> collectInternalNames(final SqlExpression expression, final ArrayList<String> unique) throws ReportException {
        ArrayList<String> internalNames = new ArrayList<String>();
        if (expression instanceof BinaryCondition) {
            BinaryCondition binary = (BinaryCondition)expression;
            internalNames.addAll(this.collectInternalNames(binary.getLeft(), (unique.size() > 0) ? unique : internalNames));
            internalNames.addAll(this.collectInternalNames(binary.getRight(), (unique.size() > 0) ? unique : internalNames));
        }
        else if (expression instanceof UnaryCondition) {
            internalNames.addAll(this.collectInternalNames(((UnaryCondition)expression).getOperand(), internalNames));
        }
        else if (expression instanceof ComparisonExpr) {
            ComparisonExpr comparison = (ComparisonExpr)expression;
            FilterValue left = new FilterValue();
            // The name added is the value that extractFilter places in left, read via the
            // other:internalname attribute.
            if (SessionCache.extractFilter(comparison, left, new FilterValue(), this.metadata, comparison.getOperator(), "other:internalname") && !unique.contains(left.getValue())) {
                internalNames.add(left.getValue());
            }
        }
        return internalNames;
    }
    
    /**
     * Returns true only when the whole subtree is expressed server-side. Pushed comparisons go to
     * queryFilters, dateFilters, segmentId or clauseByDimension; each comparison that is not
     * pushed is added to clauseParts so it can be evaluated later. parentOp is the logical
     * operator directly above the node and decides how clauses on one dimension are combined.
     */
    public boolean buildClause(final SqlExpression expression, boolean forCount, final LogicalOp parentOp) throws ReportException {
        boolean matched = false;
        // The node is written to clauseBuilder as "(" left, the operator text, right ")"; the
        // operator text is written even when the left side was skipped.
        if (expression instanceof BinaryCondition) {
            this.clauseBuilder.append("(");
            BinaryCondition binary = (BinaryCondition)expression;
            LogicalOp logical = binary.getOperator();
            // An OR is only handled when both sides filter the same single dimension. Any other OR
            // is left to the client unbuilt, so no filter from one side drops rows the other keeps.
            boolean orHandled = false;
            if (logical == LogicalOp.Or) {
                ArrayList<String> leftNames = this.collectInternalNames(binary.getLeft(), new ArrayList<String>());
                ArrayList<String> rightNames = this.collectInternalNames(binary.getRight(), new ArrayList<String>());
                orHandled = leftNames.size() == 1 && rightNames.size() == 1 && StringUtils.equalsIgnoreCase(leftNames.get(0), rightNames.get(0));
            }
            // For an unhandled OR, left is false without being visited, and the right side is then
            // skipped as well, so neither side records filters or clause parts.
            boolean left = (logical != LogicalOp.Or || orHandled) && this.buildClause(binary.getLeft(), forCount, logical);
            this.clauseBuilder.append(" ").append(logical.toString()).append(" ");
            // For AND the right side is always built, even when the left failed, so filters from
            // both sides are kept; the result is still false unless both sides succeed.
            if (logical == LogicalOp.And) {
                matched = this.buildClause(binary.getRight(), forCount, logical);
            }
            else if (logical == LogicalOp.Or && left) {
                matched = this.buildClause(binary.getRight(), forCount, logical);
                // Once set, getHeaders sends the whole accumulated clauseBuilder text as the
                // clause of the filtered dimension.
                this.orClauseMatched = true;
            }
            this.clauseBuilder.append(")");
            return matched && left;
        }
        // A unary condition is never pushed down; when its operand is parenthesized, the inner
        // expression is recorded instead of the wrapper.
        if (expression instanceof UnaryCondition) {
            UnaryCondition unary = (UnaryCondition)expression;
            if (unary.getOperand() instanceof Parenthesized) {
                this.clauseParts.add(new ClausePart(((Parenthesized)unary.getOperand()).getInner(), ClauseType.Where));
            }
            else {
                this.clauseParts.add(new ClausePart(expression, ClauseType.Where));
            }
            return false;
        }
        // A comparison is routed by column kind: dimensions get search clauses, date columns go to
        // dateFilters, and other columns become URL filters when the operator allows it.
        if (expression instanceof ComparisonExpr) {
            ComparisonExpr comparison = (ComparisonExpr)expression;
            ComparisonOp op = comparison.getOperator();
            FilterValue filterValue = new FilterValue();
            FilterValue rightValue = new FilterValue();
            matched = false;
            this.partialMatchOnly = false;
            if (SessionCache.extractFilter(comparison, filterValue, rightValue, this.metadata, op, "other:internalname")) {
                if (StringUtils.toBoolean(filterValue.getColumn().getAttribute("other:isdimension"), false)) {
                    String dimName = filterValue.getValue().toLowerCase();
                    // Any dimension whose name contains "date", in any case, is left to the
                    // client.
                    if (StringUtils.contains(dimName, "date", true)) {
                        this.clauseParts.add(new ClausePart(expression, ClauseType.Where));
                        return false;
                    }
                    // A second comparison on the same dimension is merged with its existing clause
                    // via parentOp. A blank result drops the dimension's clause entirely and
                    // leaves matched false, so the expression is evaluated client-side.
                    if (this.clauseByDimension.containsKey(dimName)) {
                        String newPart = this.buildClausePart(this.clauseByDimension.get(dimName), op, rightValue, parentOp);
                        if (!StringUtils.isBlank(this.pendingClause.toString())) {
                            this.clauseBuilder.append(this.pendingClause.toString());
                            this.pendingClause = new StringBuilder();
                        }
                        if (StringUtils.isBlank(newPart)) {
                            this.clauseByDimension.remove(dimName);
                        }
                        else {
                            this.clauseByDimension.put(dimName, newPart);
                            matched = true;
                        }
                    }
                    else {
                        String newPart = this.buildClausePart(null, op, rightValue, parentOp);
                        if (!StringUtils.isBlank(this.pendingClause.toString())) {
                            this.clauseBuilder.append(this.pendingClause.toString());
                            this.pendingClause = new StringBuilder();
                        }
                        if (!StringUtils.isBlank(newPart)) {
                            this.clauseByDimension.put(dimName, newPart);
                            matched = true;
                        }
                    }
                }
                else if (StringUtils.equalsIgnoreCase(filterValue.getValue(), "StartDate")) {
                    this.dateFilters.put("StartDate", new QueryFilter("StartDate", rightValue.getValue(), op, filterValue.getColumn()));
                    matched = (op == ComparisonOp.EQUAL);
                }
                else if (StringUtils.equalsIgnoreCase(filterValue.getValue(), "EndDate")) {
                    this.dateFilters.put("EndDate", new QueryFilter("EndDate", rightValue.getValue(), op, filterValue.getColumn()));
                    matched = (op == ComparisonOp.EQUAL);
                }
                else if (StringUtils.equalsIgnoreCase(filterValue.getValue(), "DateRangeId")) {
                    this.dateFilters.put("DateRangeId", new QueryFilter("DateRangeId", rightValue.getValue(), op, null));
                    matched = (op == ComparisonOp.EQUAL);
                }
                else if (op == ComparisonOp.EQUAL) {
                    if (StringUtils.equalsIgnoreCase(filterValue.getValue(), "SegmentId")) {
                        this.segmentId = rightValue.getValue();
                        matched = true;
                    }
                    else if (StringUtils.toBoolean(filterValue.getColumn().getAttribute("isPseudoColumn"), false) && StringUtils.toBoolean(filterValue.getColumn().getAttribute("other:filterable"), false)) {
                        this.queryFilters.put(filterValue.internalName, new QueryFilter(filterValue.getValue(), rightValue.getValue(), op, filterValue.getColumn()));
                        matched = true;
                    }
                    else {
                        matched = this.applyComparison(op, filterValue, rightValue, forCount);
                    }
                }
                else if (op == ComparisonOp.CONTAINS || op == ComparisonOp.LIKE) {
                    matched = this.applyComparison(op, filterValue, rightValue, forCount);
                }
                else if (op == ComparisonOp.IN) {
                    String name = StringUtils.firstNonEmpty(filterValue.getColumn().getAttribute("other:inFilterName"), filterValue.getColumn().getAttribute("other:filtername"));
                    if (!StringUtils.isBlank(name)) {
                        List<String> values = rightValue.getList();
                        if (values == null || values.size() <= 0) {
                            matched = false;
                        }
                        else {
                            StringBuilder csv = new StringBuilder();
                            for (int i = 0; i < values.size(); ++i) {
                                if (i > 0) {
                                    csv.append(",");
                                }
                                csv.append(values.get(i));
                            }
                            this.queryFilters.put(name, new QueryFilter(filterValue.getValue(), csv.toString(), ComparisonOp.EQUAL, null));
                            matched = true;
                        }
                    }
                }
            }
            // A partial match records a marker part instead of the expression, and other unmatched
            // comparisons record the expression itself. Operators not routed above, such as
            // ordering comparisons on non-dimension columns, end up here unmatched.
            if (this.partialMatchOnly) {
                this.clauseParts.add(new ClausePart(ClauseMarkers.NONE, ClauseType.Where));
            }
            else if (!matched) {
                this.clauseParts.add(new ClausePart(expression, ClauseType.Where));
            }
            return matched;
        }
        // Expression kinds other than binary, unary and comparison are neither pushed down nor
        // recorded.
        return false;
    }
    
    /**
     * Maps the operator to a clause keyword: EQUAL to MATCH and NOT_EQUAL to NOT MATCH; LIKE uses
     * the position of '%': "%abc" gives ENDS-WITH 'abc', "abc%" gives BEGINS-WITH 'abc', "%abc%"
     * gives CONTAINS 'abc'. Any other wildcard, such as "a_c%", or any operator besides these and
     * IN gives "". The new part is combined with oldPart as "(old And new)" for AND and as "old Or
     * new" without parentheses for OR. With a non-blank oldPart and any other parentOp, "" is
     * returned.
     */
    private String buildClausePart(final String oldPart, final ComparisonOp op, final FilterValue rightValue, final LogicalOp parentOp) {
        StringBuilder builder = new StringBuilder();
        String comparison = "MATCH";
        String value = rightValue.getValue();
        if (op.equals(ComparisonOp.EQUAL)) {
            comparison = "MATCH";
        }
        else if (op.equals(ComparisonOp.NOT_EQUAL)) {
            comparison = "NOT MATCH";
        }
        else if (op.equals(ComparisonOp.LIKE)) {
            // The first two checks reject "%abc%" because the remaining text still holds a '%', so
            // only the third check accepts it.
            if (value.startsWith("%") && !this.containsWildcard(value.substring(1, value.length()))) {
                comparison = "ENDS-WITH";
                value = value.substring(1, value.length());
            }
            else if (value.endsWith("%") && !this.containsWildcard(value.substring(0, value.length() - 1))) {
                comparison = "BEGINS-WITH";
                value = value.substring(0, value.length() - 1);
            }
            else if (value.startsWith("%") && value.endsWith("%") && !this.containsWildcard(value.substring(1, value.length() - 1))) {
                comparison = "CONTAINS";
                value = value.substring(1, value.length() - 1);
            }
            else {
                return "";
            }
        }
        else {
            // IN builds "MATCH 'a' OR MATCH 'b'" from the value list and returns it without
            // combining it with oldPart, so it replaces any earlier clause for that dimension.
            if (op.equals(ComparisonOp.IN)) {
                List<String> values = rightValue.getList();
                for (int i = 0; i < values.size(); ++i) {
                    builder.append("MATCH '").append(escapeClauseValue(values.get(i))).append("'");
                    if (i != values.size() - 1) {
                        builder.append(" OR ");
                    }
                }
                this.pendingClause.append(builder.toString());
                return builder.toString();
            }
            return "";
        }
        value = escapeClauseValue(value);
        // pendingClause gets only the new comparison, while the returned text carries the combined
        // clause for clauseByDimension.
        this.pendingClause.append(comparison).append(" ").append("'").append(value).append("'");
        if (StringUtils.isBlank(oldPart)) {
            builder.append(comparison).append(" ").append("'").append(value).append("'");
        }
        else if (parentOp.equals(LogicalOp.And)) {
            builder.append("(");
            builder.append(oldPart).append(" ");
            builder.append(parentOp.toString()).append(" ");
            builder.append(comparison).append(" ").append("'").append(value).append("'");
            builder.append(")");
        }
        else if (parentOp.equals(LogicalOp.Or)) {
            builder.append(oldPart).append(" ");
            builder.append(parentOp.toString()).append(" ");
            builder.append(comparison).append(" ").append("'").append(value).append("'");
        }
        return builder.toString();
    }
    
    /**
     * Backslashes are doubled before quotes are escaped; in the other order, the backslash added
     * before each quote would itself be doubled. For example, O'Brien becomes O\'Brien.
     */
    private static String escapeClauseValue(final String value) {
        // A backslash or single quote inside a quoted clause value is escaped with a backslash, so
        // the value cannot end its literal early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * True when the text holds any of '[', ']', '^', '_' or '%', the characters LIKE patterns
     * treat specially; such a value cannot be expressed as a single clause keyword.
     */
    private boolean containsWildcard(final String value) {
        return StringUtils.contains(value, "[", true) || StringUtils.contains(value, "]", true) || StringUtils.contains(value, "^", true) || StringUtils.contains(value, "_", false) || StringUtils.contains(value, "%", false);
    }
    
    /**
     * Without client-side filtering, every condition must be pushed down: applyQueryFilter throws
     * if any is not, and HAVING, ORDER BY, joins, unions, subqueries and OFFSET are all rejected.
     * buildRequestItems must follow the filter pass, which fills dateFilters and segmentId, and
     * prepareRequest comes last so the URL sees every query filter.
     */
    @Override
    public void execute() throws ReportException {
        if (this.clientSideFilteringAllowed) {
            super.execute();
            this.buildRequestItems();
        }
        else {
            this.validateSelectStatement();
            if (this.statement.getWhereClause() != null) {
                this.applyQueryFilter(this.statement.getWhereClause(), new ArrayList<QueryFilter>(), false);
            }
            if (((SelectStatement)this.statement).getHaving() != null) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            if (((SelectStatement)this.statement).getOrderBy() != null) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            if (((SelectStatement)this.statement).getJoins().size() > 0) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            if (((SelectStatement)this.statement).getUnions().size() > 0) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            if (((SelectStatement)this.statement).getSubqueries().size() > 0) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            if (((SelectBuilder)this.statement).getOffset() != null) {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Query specified is not supported server-side. Please set SupportEnhancedSql to true if you want to filter client side.");
            }
            this.buildRequestItems();
            this.prepareRequest();
        }
    }
    
    /**
     * Sent as the globalCompanyId path parameter when not blank.
     */
    public void setCompanyId(final String companyId) {
        this.companyId = companyId;
    }
    
    public void setRsid(final String rsid) {
        this.rsid = rsid;
    }
    
    /**
     * Sent as the /JSON/settings/limit header by getHeaders.
     */
    public void setLimit(final String limit) {
        this.limit = limit;
    }
    
    public void setMetadataMode(final boolean metadataMode) {
        this.metadataMode = metadataMode;
    }
    
    public Hashtable<String, DimensionSpec> getDimensions() {
        return this.dimensions;
    }
    
    /**
     * For mobile scorecard projects, the range comes from a preset id: the DateRangeId filter,
     * checked against the column's allowed values, or else the first allowed value. Otherwise
     * StartDate and EndDate build the range: EndDate on a non-timestamp column is shifted one day;
     * only StartDate ends at now, plus a day when no time zone is set; only EndDate starts two
     * days earlier. Without date filters, customDateRange, fallbackDateRange, and finally a window
     * ending now and starting two days earlier are tried in that order.
     */
    public String buildDateRange() throws ReportException {
        String projectType = this.reportContext.getProperty("other:projectType");
        if (StringUtils.equalsIgnoreCase(projectType, "mobileScorecard")) {
            ColumnMetadata column = this.metadata.getColumn("DateRangeId");
            String value;
            if (this.dateFilters.containsKey("DateRangeId")) {
                value = this.dateFilters.get("DateRangeId").getValue();
                AnalyticsReportQuery.validateAllowedValue(value, column.getAttribute("other:values"), "DateRangeId");
            } else {
                value = StringUtils.split(column.getAttribute("other:values"), ",")[0];
            }
            resolvedParams.put("DateRangeId", value);
            return ReportHelper.resolvePresetDateRange(this.requestContext, this.rsid, value);
        }
        // && binds tighter than ||, so the check fails when either date filter is present with an
        // operator other than EQUAL.
        if (this.dateFilters.containsKey("StartDate") && this.dateFilters.get("StartDate").getOperator() != ComparisonOp.EQUAL || this.dateFilters.containsKey("EndDate") && this.dateFilters.get("EndDate").getOperator() != ComparisonOp.EQUAL) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid Comparison operator provided. StartDate and EndDate fields support only the Equal (=) operator.");
        }
        if (this.dateFilters.containsKey("StartDate") && this.dateFilters.containsKey("EndDate")) {
            QueryFilter endDateFilter = this.dateFilters.get("EndDate");
            DateTime endDate = DateTime.parse(endDateFilter.getValue(), false, true);
            if (endDateFilter.getColumn().getSqlType() != Types.TIMESTAMP) {
                endDate.shiftDays(1);
            }
            return AnalyticsReportQuery.buildDateRangeString(DateTime.parse(this.dateFilters.get("StartDate").getValue(), false, true), endDate, this.timeZone);
        }
        if (this.dateFilters.containsKey("StartDate")) {
            DateTime endDate = DateTime.now();
            if (StringUtils.isBlank(this.timeZone)) {
                endDate.shiftDays(1);
            }
            return AnalyticsReportQuery.buildDateRangeString(DateTime.parse(this.dateFilters.get("StartDate").getValue(), false, true), endDate, this.timeZone);
        }
        if (this.dateFilters.containsKey("EndDate")) {
            QueryFilter endDateFilter = this.dateFilters.get("EndDate");
            DateTime startDate = DateTime.parse(endDateFilter.getValue(), false, true);
            startDate.addDays(-2);
            DateTime endDate = DateTime.parse(endDateFilter.getValue(), false, true);
            if (endDateFilter.getColumn().getSqlType() != Types.TIMESTAMP) {
                endDate.shiftDays(1);
            }
            return AnalyticsReportQuery.buildDateRangeString(startDate, endDate, this.timeZone);
        }
        if (!StringUtils.isBlank(this.customDateRange)) {
            return this.customDateRange;
        }
        if (!StringUtils.isBlank(this.fallbackDateRange)) {
            return this.fallbackDateRange;
        }
        DateTime endDate = DateTime.now();
        if (StringUtils.isBlank(this.timeZone)) {
            endDate.shiftDays(1);
        }
        DateTime startDate = (DateTime)endDate.clone();
        startDate.addDays(-2);
        return AnalyticsReportQuery.buildDateRangeString(startDate, endDate, this.timeZone);
    }
    
    /**
     * With a time zone, the instant is converted to that zone and formatted with its time; without
     * one, the time part is forced to midnight.
     */
    private static String formatDate(final DateTime date, final String timeZone) throws ReportException {
        if (!StringUtils.isBlank(timeZone)) {
            return DateTime.inZone(date, timeZone).format("yyyy-MM-dd'T'HH:mm:ss.fff");
        }
        return DateTime.parse(date.format("yyyy-MM-dd'T'00:00:00.000"), false, true).format("yyyy-MM-dd'T'HH:mm:ss.fff");
    }
    
    /**
     * Without a time zone, the end is treated as one day past the last day included, so the check
     * compares the start with end minus one day. For example, start day D with end D+1 passes,
     * while start D+1 with end D+1 fails. The returned text uses the unshifted end as "start/end";
     * end is cloned so the caller's value is not changed.
     */
    public static String buildDateRangeString(final DateTime startDate, final DateTime endDate, final String timeZone) throws ReportException {
        DateTime newEndDate = (DateTime)endDate.clone();
        if (StringUtils.isBlank(timeZone)) {
            newEndDate.shiftDays(-1);
        }
        if (startDate.getMillis() > newEndDate.getMillis()) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid date range provided. StartDate cannot be bigger than EndDate. Please provide a valid date range");
        }
        return formatDate(startDate, timeZone) + "/" + formatDate(endDate, timeZone);
    }
    
    /**
     * Applies only to the Segments resource with an includeType filter. Each comma-separated
     * includeType value must appear among the Type column's allowed values; a blank allowed list
     * or a blank filter value skips the check.
     */
    private void validateSegmentType() throws ReportException {
        if (!StringUtils.equalsIgnoreCase(this.reportContext.getResourceType(), "Segments") || !this.queryFilters.containsKey("includeType")) {
            return;
        }
        String allowedValues = this.metadata.getColumn("Type").getAttribute("other:values");
        if (StringUtils.isBlank(allowedValues)) {
            return;
        }
        String[] allowedTypes = StringUtils.split(allowedValues, ",");
        if (StringUtils.isBlank(this.queryFilters.get("includeType").getValue())) {
            return;
        }
        for (String value : StringUtils.splitList(this.queryFilters.get("includeType").getValue(), true, ",")) {
            if (!StringUtils.containsValue(allowedTypes, value)) {
                throw ErrorFactory.createFormatted(393220, ErrorCategory.SQL, "The value '{0}' is not valid for column '{1}'. Allowed values: '{2}'.", value, "Type", allowedValues);
            }
        }
    }
    
    /**
     * The date range item always comes first. The range text must have the form start/end, because
     * both halves are read to fill resolvedParams when StartDate or EndDate was not given as a
     * filter. Mobile scorecard projects also get one segment item per configured project segment
     * id.
     */
    public void buildRequestItems() throws ReportException {
        this.validateSegmentType();
        this.requestItems = new ArrayList<ReportFilter>();
        ReportFilter dateRange = new ReportFilter();
        String range = this.buildDateRange();
        dateRange.setExpression(range);
        dateRange.setType("dateRange");
        this.requestItems.add(dateRange);
        String[] rangeEnds = StringUtils.split(range, "/");
        String startDate = this.dateFilters.containsKey("StartDate") ? this.dateFilters.get("StartDate").getValue() : null;
        String endDate = this.dateFilters.containsKey("EndDate") ? this.dateFilters.get("EndDate").getValue() : null;
        this.resolvedParams.put("StartDate", StringUtils.formatOrDefault(startDate, DateTime.parse(rangeEnds[0])));
        this.resolvedParams.put("EndDate", StringUtils.formatOrDefault(endDate, DateTime.parse(rangeEnds[1])));
        String projectType = this.reportContext.getProperty("other:projectType");
        boolean isMobileScorecard = StringUtils.equalsIgnoreCase(projectType, "mobileScorecard");
        if (isMobileScorecard) {
            String projectSegmentIds = this.reportContext.getProperty("other:projectSegmentIds");
            for (String id : StringUtils.splitList(projectSegmentIds, true, ",")) {
                ReportFilter segment = new ReportFilter();
                segment.setType("segment");
                segment.setSegmentId(id);
                this.requestItems.add(segment);
            }
        }
        ColumnMetadata segmentColumn = null;
        // A lookup failure is swallowed and treated the same as a report with no SegmentId column.
        try {
            segmentColumn = this.metadata.getColumn("SegmentId");
        }
        catch (ReportException ex) {}
        // Without a SegmentId filter, mobile scorecard projects take the first allowed value
        // unless it is NO_FILTER_SEGMENT_OPTION, and other projects take the column's default
        // value.
        if (segmentColumn != null && StringUtils.isBlank(this.segmentId)) {
            if (isMobileScorecard) {
                String value = StringUtils.split(segmentColumn.getAttribute("other:values"), ",")[0];
                if (!StringUtils.equalsIgnoreCase(value, "NO_FILTER_SEGMENT_OPTION")) {
                    this.segmentId = value;
                }
            }
            else {
                this.segmentId = segmentColumn.getAttribute("other:defaultValue");
            }
        }
        // Allowed values are enforced only for mobile scorecard projects; the chosen segment is
        // added as one more segment item.
        if (!StringUtils.isBlank(this.segmentId)) {
            if (segmentColumn != null && isMobileScorecard) {
                AnalyticsReportQuery.validateAllowedValue(this.segmentId, segmentColumn.getAttribute("other:values"), "SegmentId");
            }
            ReportFilter segment = new ReportFilter();
            segment.setType("segment");
            segment.setSegmentId(this.segmentId);
            this.requestItems.add(segment);
            this.resolvedParams.put("SegmentId", this.segmentId);
        }
    }
    
    /**
     * Returns the live table, which buildDateRange and buildRequestItems fill.
     */
    public Hashtable getResolvedParams() {
        return this.resolvedParams;
    }
    
    public ArrayList<ReportFilter> getRequestItems() {
        return this.requestItems;
    }
    
    /**
     * Returns the live list, so caller changes affect this query.
     */
    public ArrayList<MetricSpec> getMetrics() {
        if (this.metrics == null) {
            return new ArrayList<MetricSpec>();
        }
        return this.metrics;
    }
    
    /**
     * Hashtable rejects null values, so rsid and limit must be set before this is called. When an
     * OR was pushed down and this dimension has a clause, the full clauseBuilder text is sent. For
     * example, "page LIKE 'a%' OR page LIKE '%b'" sends "(" BEGINS-WITH 'a', the Or operator text,
     * ENDS-WITH 'b' ")". Otherwise the dimension's own clause is sent, or a stale clause from the
     * previous dimension is removed.
     */
    public Hashtable<String, String> getHeaders(final String dimension) {
        this.headers.put("/JSON/rsid", this.rsid);
        this.headers.put("/JSON/settings/limit", this.limit);
        if (this.orClauseMatched && this.clauseByDimension.containsKey(dimension.toLowerCase())) {
            this.headers.put("/JSON/search/clause", this.clauseBuilder.toString());
        }
        else if (this.clauseByDimension.containsKey(dimension.toLowerCase())) {
            this.headers.put("/JSON/search/clause", this.clauseByDimension.get(dimension.toLowerCase()));
        }
        else {
            this.headers.remove("/JSON/search/clause");
        }
        return this.headers;
    }
    
    public void setExpansion(final String expansion) {
        this.expansion = expansion;
    }
    
    /**
     * When blank, buildDateRange and buildDateRangeString shift ends by one day and format dates
     * at midnight; when set, times are converted to this zone.
     */
    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }
    
    public boolean isValueTransformed() {
        return this.valueTransformed;
    }
    
    public ArrayList<String> getDimensionIds() {
        return this.dimensionIds;
    }
    
    /**
     * Defaults to true; false makes execute require every part of the query to be handled
     * server-side.
     */
    public void setClientSideFilteringAllowed(final boolean clientSideFilteringAllowed) {
        this.clientSideFilteringAllowed = clientSideFilteringAllowed;
    }
    
    public void setCustomDateRange(final String customDateRange) {
        this.customDateRange = customDateRange;
    }
    
    public void setRequestContext(final ConnectionConfig requestContext) {
        this.requestContext = requestContext;
    }
    
    /**
     * Maps the resource type, ignoring case, to URL templates with {placeholders} for
     * SessionCache.expandPath. Two-entry arrays list the by-id form first and the collection form
     * second. Unknown types come back unchanged as a single template.
     */
    private String[] getUrlTemplates(final String resourceType) throws ReportException {
        if (resourceType.equalsIgnoreCase("metrics")) {
            return new String[] { "api/{globalCompanyId}/metrics/{id}", "api/{globalCompanyId}/metrics" };
        }
        if (resourceType.equalsIgnoreCase("calculatedmetrics")) {
            return new String[] { "api/{globalCompanyId}/calculatedmetrics/{id}", "api/{globalCompanyId}/calculatedmetrics" };
        }
        if (resourceType.equalsIgnoreCase("collectionsuites")) {
            return new String[] { "api/{globalCompanyId}/collections/suites/{rsid}", "api/{globalCompanyId}/collections/suites" };
        }
        if (resourceType.equalsIgnoreCase("dimensions")) {
            return new String[] { "api/{globalCompanyId}/dimensions/{id}", "api/{globalCompanyId}/dimensions" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "Segments")) {
            return new String[] { "api/{globalCompanyId}/segments/{id}", "api/{globalCompanyId}/segments" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "DateRanges")) {
            return new String[] { "api/{globalCompanyId}/dateranges?includeType=templates" };
        }
        if (resourceType.equalsIgnoreCase("users")) {
            return new String[] { "api/{globalCompanyId}/users" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "Annotations")) {
            return new String[] { "api/{globalCompanyId}/annotations/{id}", "api/{globalCompanyId}/annotations" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "Tags")) {
            return new String[] { "api/{globalCompanyId}/componentmetadata/tags" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "TagDetails")) {
            return new String[] { "api/{globalCompanyId}/componentmetadata/tags/{tagid}" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "Shares")) {
            return new String[] { "api/{globalCompanyId}/componentmetadata/shares/{id}", "api/{globalCompanyId}/componentmetadata/shares" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "ReportSuiteTimezones")) {
            return new String[] { "api/{globalCompanyId}/report_suites/timezones" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "CloudExportAccounts")) {
            return new String[] { "api/{globalCompanyId}/export_locations/analytics/exportlocations/account/{id}", "api/{globalCompanyId}/export_locations/analytics/exportlocations/account" };
        }
        if (StringUtils.equalsIgnoreCase(resourceType, "CloudExportLocations")) {
            return new String[] { "api/{globalCompanyId}/export_locations/analytics/exportlocations/location/{id}", "api/{globalCompanyId}/export_locations/analytics/exportlocations/location" };
        }
        if (resourceType.equalsIgnoreCase("report")) {
            return new String[] { "api/{globalCompanyId}/reports" };
        }
        return new String[] { resourceType };
    }
    
    /**
     * Used by buildDateRange only when no date filter, preset range or custom range applies.
     */
    public void setFallbackDateRange(final String dateRange) {
        this.fallbackDateRange = dateRange;
    }
    
    /**
     * A blank allowed list accepts any value. Otherwise the value must equal one entry, ignoring
     * case; for example, allowed "a,b" accepts "B" and rejects "c" with an error that lists the
     * allowed values.
     */
    public static void validateAllowedValue(final String actual, final String allowedCsv, final String column) throws ReportException {
        if (StringUtils.isBlank(allowedCsv)) {
            return;
        }
        String[] allowed = StringUtils.split(allowedCsv, ",");
        for (String value : allowed) {
            if (StringUtils.equalsIgnoreCase(value, actual)) {
                return;
            }
        }
        throw ErrorFactory.create(393220, ErrorCategory.SQL, "The value '{0}' is not valid for column '{1}'. Allowed values: '{2}'.", actual, column, allowedCsv);
    }
}
