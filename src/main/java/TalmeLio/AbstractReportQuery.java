package TalmeLio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Plans a report query from a parsed statement: the parts of the WHERE the API can filter go into
 * queryFilters, the rest into clauseParts for the client, and prepareRequest builds the URL.
 */
public abstract class AbstractReportQuery {
    protected BaseStatement statement;
    protected ReportContext reportContext;
    // The same context under the name the column lookups use: it carries the table's columns.
    protected ReportContext metadata;
    protected Hashtable<String, QueryFilter> queryFilters = new Hashtable<String, QueryFilter>();
    protected ArrayList<ClausePart> clauseParts = new ArrayList<ClausePart>();
    protected String requestUrl;
    private ReportSettings reportSettings;

    public AbstractReportQuery(BaseStatement statement, ReportContext context) {
        this.statement = statement;
        this.reportContext = context;
        this.metadata = context;
    }

    public abstract void validateSelectStatement() throws ReportException;

    protected abstract void prepareRequest() throws ReportException;

    public abstract boolean applyQueryFilter(SqlExpression expression, ArrayList<QueryFilter> filters, boolean forCount) throws ReportException;

    public abstract boolean applyComparison(ComparisonOp op, FilterValue leftValue, FilterValue rightValue, boolean forCount) throws ReportException;

    /**
     * validateSelectStatement runs first, so a SELECT it rejects fails before any filter is
     * planned. prepareRequest runs last so it sees the final filters and clause parts. A false
     * from applyQueryFilter means the API could not take the WHERE as a whole.
     */
    public void execute() throws ReportException {
        this.validateSelectStatement();
        SqlExpression where = this.statement.getWhereClause();
        if (where != null && !this.applyQueryFilter(where, new ArrayList<QueryFilter>(), false)) {
            // The client filters everything: the whole WHERE replaces the parts collected so far,
            // since a part taken out of an OR would drop rows the other side keeps.
            this.clauseParts.clear();
            this.clauseParts.add(new ClausePart(where, ClauseType.Where));
        }
        // Runs even without a WHERE, so every executed query has a request URL.
        this.prepareRequest();
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }

    public ArrayList<ClausePart> getClauseParts() {
        return this.clauseParts;
    }
}
