/*
 * Checks what the planner makes of a SELECT: dimension ids, metrics, search clauses, date ranges,
 * request items, clause parts left for the client, and the request URL. Each query runs on a new
 * connection whose company, suite and token come from properties that a test may override. The
 * error helper runs the same path but expects a ReportException and returns its message, so
 * refusals are checked by their text.
 */
package TalmeLio;

import static org.junit.Assert.*;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Plans report queries the way a caller does: parse a SELECT, createReportQuery, execute. The
 * company, report suite and token are connection properties, so no API call is made.
 */
public class AnalyticsReportQueryTest {

    /**
     * props holds key/value pairs in turn and is applied after the defaults, so a test can replace
     * rsid or the token. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static AnalyticsReportQuery run(String sql, String... props) throws Exception {
        Properties p = new Properties();
        p.setProperty("GlobalCompanyId", "comp1");
        p.setProperty("rsid", "suite.main");
        p.setProperty("OAuthAccessToken", "token");
        for (int i = 0; i < props.length; i += 2) {
            p.setProperty(props[i], props[i + 1]);
        }
        ConnectionConfig config = new ConnectionConfig(p);
        AnalyticsReportQuery query = ReportHelper.createReportQuery(config, ParserUtils.parseSelect(new SqlParser(sql), config));
        query.execute();
        return query;
    }

    /**
     * Only a ReportException is caught and its message returned; any other exception propagates. A
     * query that plans without an error fails the test.
     */
    private static String error(String sql, String... props) throws Exception {
        try {
            run(sql, props);
        }
        catch (ReportException ex) {
            return ex.getMessage();
        }
        fail("no error for " + sql);
        return null;
    }

    /**
     * The search clause a query carries for one dimension, read from its headers; null when the
     * dimension got none.
     */
    private static String clause(AnalyticsReportQuery query, String dimension) {
        return query.getHeaders(dimension).get("/JSON/search/clause");
    }

    /**
     * The date range of the first request item, as start/end timestamps with milliseconds.
     */
    private static String range(AnalyticsReportQuery query) {
        return query.getRequestItems().get(0).getDateRange();
    }

    @Test
    public void plansReportQuery() throws Exception {
        AnalyticsReportQuery query = run("SELECT Page, PageViews FROM Report WHERE Page LIKE '%home%' AND StartDate = '2024-03-01' AND EndDate = '2024-03-05'");
        assertEquals(Arrays.asList("page"), query.getDimensionIds());
        assertEquals("metrics/pageviews", query.getMetrics().get(0).getId());
        assertEquals("CONTAINS 'home'", clause(query, "Page"));
        // The end of the range is the day after EndDate: '2024-03-05' is sent as an exclusive end
        // of 2024-03-06 at midnight.
        assertEquals("2024-03-01T00:00:00.000/2024-03-06T00:00:00.000", range(query));
        // The LIKE became a server clause and the dates became the range, so nothing is left for
        // the client to evaluate.
        assertTrue(query.getClauseParts().isEmpty());
        String url = query.getRequestUrl();
        assertTrue(url, url.startsWith("https://") && url.endsWith("/api/comp1/reports"));
    }

    @Test
    public void wildcardTakesDefaultDimensionsAllMetricsAndDefaultRange() throws Exception {
        AnalyticsReportQuery query = run("SELECT * FROM Report");
        assertEquals(Arrays.asList("page"), query.getDimensionIds());
        assertEquals(2, query.getMetrics().size());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // With no StartDate or EndDate, the range runs from yesterday to tomorrow at midnight UTC,
        // covering yesterday and today.
        assertEquals(today.minusDays(1) + "T00:00:00.000/" + today.plusDays(1) + "T00:00:00.000", range(query));
    }

    @Test
    public void searchClauseRules() throws Exception {
        String select = "SELECT Page, Browser, PageViews FROM Report WHERE ";
        // An OR on one dimension is sent as one clause.
        AnalyticsReportQuery or = run(select + "Page = 'a' OR Page = 'b'");
        // The OR is bracketed and kept on page alone; browser, which has no comparison, gets no
        // clause.
        assertEquals("(MATCH 'a' OR MATCH 'b')", clause(or, "page"));
        assertNull(clause(or, "browser"));
        // Two comparisons on one dimension joined by AND.
        assertEquals("(BEGINS-WITH 'ho' AND NOT MATCH 'x')", clause(run(select + "Page LIKE 'ho%' AND Page <> 'x'"), "page"));
        // A quote or backslash in a value is escaped inside its quoted literal.
        assertEquals("ENDS-WITH 'it\\'s'", clause(run(select + "Page LIKE '%it''s'"), "page"));
        // Inside the quoted literal a backslash is doubled and a single quote gets a backslash
        // before it. So the SQL value x\ is sent as 'x\\', and y' OR 1=1 as 'y\' OR 1=1'.
        assertEquals("MATCH 'x\\\\' OR MATCH 'y\\' OR 1=1'", clause(run(select + "Browser IN ('x\\', 'y'' OR 1=1')"), "browser"));

        // An OR across two columns, or a LIKE with inner wildcards, is left to the client whole,
        // with no server-side filter from either side.
        for (String where : new String[] { "Page = 'a' OR Browser = 'b'", "Page = 'a' AND Browser LIKE 'a_b%'",
                "SegmentId = 's1' OR Page = 'x'", "Page = 'a' OR Page LIKE 'a_b%'" }) {
            // Each of these WHERE clauses gives one request item and one client clause part, which
            // holds the whole top-level BinaryCondition. A SegmentId inside the OR adds no segment
            // request.
            AnalyticsReportQuery query = run(select + where);
            assertNull(where, clause(query, "page"));
            assertEquals(where, 1, query.getRequestItems().size());
            assertEquals(1, query.getClauseParts().size());
            assertTrue(where, query.getClauseParts().get(0).getExpression() instanceof BinaryCondition);
        }
    }

    @Test
    public void dateRangeRules() throws Exception {
        String select = "SELECT Page, PageViews FROM Report WHERE ";
        // EndDate alone puts the start two days earlier: 2024-03-05 gives 2024-03-03 through the
        // exclusive end 2024-03-06.
        assertEquals("2024-03-03T00:00:00.000/2024-03-06T00:00:00.000", range(run(select + "EndDate = '2024-03-05'")));
        String custom = "2024-01-01T00:00:00.000/2024-01-02T00:00:00.000";
        // The __offlinetestDummyDateRange property is used as the range exactly as given.
        assertEquals(custom, range(run("SELECT * FROM Report", "__offlinetestDummyDateRange", custom)));
        // Date columns accept only '='.
        assertTrue(error(select + "StartDate > '2024-03-01'").contains("only the Equal (=) operator"));
        // A start after the end is refused, not swapped.
        assertTrue(error(select + "StartDate = '2024-03-05' AND EndDate = '2024-03-04'").contains("StartDate cannot be bigger than EndDate"));
    }

    @Test
    public void mobileScorecardTakesPresetRangeAndProjectSegments() throws Exception {
        // The preset range is resolved through the API, here its stand-in.
        ApiStandIn.start();
        // Uses the mobile suite and the token ApiStandIn accepts, because the preset range is
        // looked up through the API.
        String[] props = { "rsid", "suite.mobile", "OAuthAccessToken", ApiStandIn.TOKEN, "OAuthClientId", "client" };
        AnalyticsReportQuery query = run("SELECT * FROM MobileScorecard", props);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // dr-thisweek runs from the latest Sunday (today, if it is Sunday) to today at midnight,
        // and the preset id is recorded as DateRangeId.
        assertEquals(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)) + "T00:00:00.000/" + today + "T00:00:00.000", range(query));
        assertEquals("dr-thisweek", query.getResolvedParams().get("DateRangeId"));
        // Only the project's segment: the first SegmentId value is the no-filter option.
        assertEquals(2, query.getRequestItems().size());
        // The second request item carries the project's segment; the first is the unfiltered one.
        assertEquals("s-mobile-app", query.getRequestItems().get(1).getSegmentId());
        // A SegmentId outside the project's segments is refused for this table.
        assertTrue(error("SELECT * FROM MobileScorecard WHERE SegmentId = 'bad'", props).contains("not valid for column 'SegmentId'"));
    }

    @Test
    public void segmentAndTypeValidation() throws Exception {
        AnalyticsReportQuery query = run("SELECT * FROM Report WHERE SegmentId = 's1'");
        // A SegmentId filter adds a second request item of type "segment" and is recorded among
        // the resolved parameters.
        assertEquals("segment", query.getRequestItems().get(1).getType());
        assertEquals("s1", query.getRequestItems().get(1).getSegmentId());
        assertEquals("s1", query.getResolvedParams().get("SegmentId"));
        // On Segments, a Type filter goes into the URL as the includeType query parameter.
        assertTrue(run("SELECT * FROM Segments WHERE Type = 'shared'").getRequestUrl().contains("includeType=shared"));
        assertEquals("The value 'bogus' is not valid for column 'Type'. Allowed values: 'all,shared,templates'.", error("SELECT * FROM Segments WHERE Type = 'bogus'"));
        // An unknown column or table is refused with a message that names it.
        assertEquals("Column 'Nope' not found", error("SELECT Nope FROM Report"));
        assertTrue(error("SELECT * FROM Nope").contains("Nope"));
    }

    @Test
    public void withoutEnhancedSqlClientSideWorkIsRefused() throws Exception {
        String[] sqls = { "SELECT * FROM Report ORDER BY Page", "SELECT * FROM Report r JOIN Report s ON r.Page = s.Page", "SELECT * FROM Report WHERE Page LIKE 'a_b'" };
        for (String sql : sqls) {
            // ORDER BY, a JOIN and a LIKE with an inner '_' all need client-side work, so each is
            // refused when SupportEnhancedSql is false.
            assertTrue(sql, error(sql, "SupportEnhancedSql", "false").contains("Please set SupportEnhancedSql to true"));
        }
    }

    @Test
    public void urlBuilding() throws Exception {
        AnalyticsReportQuery query = run("SELECT * FROM Metrics WHERE Id = 'metrics/pageviews'");
        // An Id filter on Metrics becomes the last path segment before the query string, and the
        // values read back are marked as transformed.
        assertTrue(query.getRequestUrl(), query.getRequestUrl().contains("/api/comp1/metrics/pageviews?"));
        assertTrue(query.isValueTransformed());
        String url = run("SELECT * FROM DateRanges WHERE Id = 'dr 1'").getRequestUrl();
        // DateRanges adds includeType=templates by itself, and the Id value is URL-encoded with
        // the space as %20.
        assertTrue(url, url.contains("/dateranges?includeType=templates&") && url.contains("filterByIds=dr%201"));
        // The query string is opened with '?' just once, so later parameters are joined by '&'.
        assertEquals(1, url.split("\\?").length - 1);
        // TagDetails needs a tagid path parameter; without one, the error names it in quotes.
        assertTrue(error("SELECT * FROM TagDetails").contains("'tagid'"));
    }
}
