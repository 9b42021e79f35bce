package TalmeLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.Test;

public class RequestBodyTest {

  private static AnalyticsReportQuery runQuery() throws Exception {
    Properties props = new Properties();
    props.setProperty("GlobalCompanyId", "company1");
    props.setProperty("rsid", "suite1");
    props.setProperty("OAuthAccessToken", "token1");
    ConnectionConfig config = new ConnectionConfig(props);
    SelectBuilder select = ParserUtils.parseSelect(new SqlParser("SELECT Page, PageViews, Visits FROM Report WHERE Page LIKE '%home%'"), config);
    AnalyticsReportQuery query = ReportHelper.createReportQuery(config, select);
    query.execute();
    return query;
  }

  private static com.fasterxml.jackson.databind.JsonNode body(AnalyticsReportQuery query, ArrayList<ReportFilter> globalFilters, ArrayList<ReportFilter> metricFilters) throws Exception {
    DimensionSpec page = query.getDimensions().get("page");
    return new ObjectMapper().readTree(ReportHelper.buildRequestBody(page, globalFilters, metricFilters, query.getMetrics(), query.getHeaders("Page")));
  }

  private static ReportFilter filter(String type, String segmentId, String... itemIds) {
    ReportFilter filter = new ReportFilter();
    filter.setType(type);
    filter.setSegmentId(segmentId);
    filter.setItemIds(itemIds);
    return filter;
  }

  @Test
  public void buildsReportBody() throws Exception {
    AnalyticsReportQuery query = runQuery();
    DimensionSpec page = query.getDimensions().get("page");
    page.setSort("desc");
    page.setSortColumn("Visits");
    ArrayList<ReportFilter> globalFilters = new ArrayList<ReportFilter>(query.getRequestItems());
    globalFilters.add(filter("segment", "s300", (String[])null));
    com.fasterxml.jackson.databind.JsonNode json = body(query, globalFilters, new ArrayList<ReportFilter>());
    assertEquals("variables/page", json.get("dimension").asText());
    assertEquals("dateRange", json.at("/globalFilters/0/type").asText());
    assertEquals("s300", json.at("/globalFilters/1/segmentId").asText());
    assertEquals("desc", json.at("/metricContainer/metrics/1/sort").asText());
    assertFalse(json.at("/metricContainer/metrics/0").has("sort"));
    assertEquals("5000", json.at("/settings/limit").asText());
    assertEquals("CONTAINS 'home'", json.at("/search/clause").asText());
    assertEquals("suite1", json.get("rsid").asText());
  }

  @Test
  public void createsBreakdownFilter() {
    ReportFilter filter = ReportHelper.createBreakdownFilter(new BreakdownSource("variables/page", "2001"), 3);
    assertEquals("breakdown", filter.getType());
    assertEquals("variables/page", filter.getDimension());
    assertEquals("2001", filter.getItemId());
    assertEquals("3", filter.getId());
  }

  @Test
  public void pathFormsAddressOneElement() throws Exception {
    AnalyticsReportQuery query = runQuery();
    // No sort column: the dimension sort joins the settings object that the limit also writes to.
    query.getDimensions().get("page").setSort("asc");
    ArrayList<ReportFilter> metricFilters = new ArrayList<ReportFilter>();
    metricFilters.add(filter("breakdown", null, "a", "b"));
    metricFilters.add(filter("segment", "s1", "c"));
    metricFilters.get(0).setId("0");
    metricFilters.get(1).setId("1");
    query.getMetrics().get(0).setFilters(metricFilters);
    com.fasterxml.jackson.databind.JsonNode json = body(query, new ArrayList<ReportFilter>(), metricFilters);
    // id and type are written as metricFilters[i], itemIds and segmentId as metricFilters/[i].
    assertEquals("[{\"id\":\"0\",\"type\":\"breakdown\",\"itemIds\":[\"a\",\"b\"]},{\"id\":\"1\",\"type\":\"segment\",\"itemIds\":[\"c\"],\"segmentId\":\"s1\"}]", json.at("/metricContainer/metricFilters").toString());
    assertEquals("[\"0\",\"1\"]", json.at("/metricContainer/metrics/0/filters").toString());
    assertEquals("asc", json.at("/settings/dimensionSort").asText());
    assertEquals("5000", json.at("/settings/limit").asText());
  }
}
