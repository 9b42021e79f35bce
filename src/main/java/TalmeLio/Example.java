/*
 * Runs the whole path once: properties go into a ConnectionConfig, the SELECT is parsed and
 * planned, execute fills in the URL and the client-side parts, and one request body is built per
 * dimension.
 */
package TalmeLio;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Plays the caller of the library: plans a report query from a SELECT and prints what would be
 * sent, then parses one UPDATE. Arguments: the OAuth access token and the client id.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    // Both arguments are required; with fewer, args[0] or args[1] throws
    // ArrayIndexOutOfBoundsException.
    props.setProperty("OAuthAccessToken", args[0]);
    props.setProperty("OAuthClientId", args[1]);
    ConnectionConfig config = new ConnectionConfig(props);

    SelectBuilder select = ParserUtils.parseSelect(new SqlParser("SELECT Page, PageViews, Visits FROM Report "
      + "WHERE Page LIKE '%home%' AND StartDate = '2024-03-01' AND EndDate = '2024-03-05'"), config);
    AnalyticsReportQuery query = ReportHelper.createReportQuery(config, select);
    // Set before execute, since execute is where prepareRequest builds the URL.
    query.setTimeZone(ReportHelper.getTimezone(config));
    query.execute();
    System.out.println("URL: " + query.getRequestUrl());
    // When applyQueryFilter rejects the WHERE, this is 1: the whole WHERE as one part.
    System.out.println("Parts filtered by the client: " + query.getClauseParts().size());
    for (ClausePart part : query.getClauseParts()) {
      System.out.println("  " + part.getExpression());
    }
    for (String dimension : query.getDimensionIds()) {
      // The empty list means no report filters are added to the body.
      String body = ReportHelper.buildRequestBody(query.getDimensions().get(dimension), query.getRequestItems(),
        new ArrayList<ReportFilter>(), query.getMetrics(), query.getHeaders(dimension));
      System.out.println("Body for " + dimension + ": " + body);
    }

    UpdateStatement update = new UpdateStatement(new SqlParser("UPDATE Account SET Name = 'Acme', Rating = 3 WHERE Id = '7'"), config);
    for (ColumnRef column : update.getColumns()) {
      // The cast holds because the parser makes each column reference an Assignment; after SET,
      // getValue gives 'Acme' and 3.
      System.out.println("UPDATE sets " + column.getName() + " = " + ((Assignment)column).getValue());
    }
  }
}
