/*
 * Calls ReportHelper's look-ups against ApiStandIn and compares its served count before and after,
 * which shows which results the session cache keeps. Each test builds its own ConnectionConfig, so
 * cached results never carry over between tests. The served count is shared by all tests, so it is
 * only compared as a difference. Other tests cover the date formula parser, the defaults and
 * validation of connection properties, and how request errors map to ApiException messages, codes
 * and categories.
 */
package TalmeLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The API look-ups of ReportHelper over HTTPS against the stand-in in stubs/, and the date
 * formulas and connection flags they rest on.
 */
public class ReportHelperApiTest {

  /**
   * Started once for the whole class; each test reads the served count relative to its own
   * starting value.
   */
  @BeforeClass
  public static void startStandIn() throws Exception {
    ApiStandIn.start();
  }

  // A fresh connection, so a fresh session cache, with a valid token and key unless overridden.
  private static ConnectionConfig connect(String... pairs) {
    // The pairs are set after the defaults and so override them; a pair with an empty value sets
    // the property to empty.
    Properties props = new Properties();
    props.setProperty("OAuthAccessToken", ApiStandIn.TOKEN);
    props.setProperty("OAuthClientId", "test-client");
    for (int i = 0; i < pairs.length; i += 2)
      props.setProperty(pairs[i], pairs[i + 1]);
    return new ConnectionConfig(props);
  }

  /**
   * The number of requests ApiStandIn has answered so far, counted across all tests.
   */
  private static int served() {
    return ApiStandIn.served.get();
  }

  /**
   * Midnight of the date in the range format, for example 2024-08-01T00:00:00.000.
   */
  private static String day(LocalDate date) {
    return date + "T00:00:00.000";
  }

  @Test
  public void companyIdComesFromDiscoveryOnceASession() throws Exception {
    ConnectionConfig config = connect();
    int before = served();
    assertEquals("comp1", ReportHelper.getGlobalCompanyId(config));
    assertEquals("comp1", ReportHelper.getGlobalCompanyId(config));
    // Two calls cost exactly one request, so the second is answered from the session cache.
    assertEquals(before + 1, served());
  }

  @Test
  public void reportSuiteComesFromTheSuitesListOnceASession() throws Exception {
    ConnectionConfig config = connect();
    // The first call may ask the API. Only the later calls are counted, and both the required and
    // the optional look-up must then come from the cache.
    assertEquals("suite.main", ReportHelper.getReportSuiteId(config, true));
    int before = served();
    assertEquals("suite.main", ReportHelper.getReportSuiteId(config, true));
    assertEquals("suite.main", ReportHelper.getReportSuiteId(config, false));
    assertEquals(before, served());
  }

  @Test
  public void timezoneComesFromTheSuiteOnceASession() throws Exception {
    ConnectionConfig config = connect();
    // The first look-up fills the cache; the second is checked to cost no request.
    assertEquals("America/New_York", ReportHelper.getTimezone(config));
    int before = served();
    assertEquals("America/New_York", ReportHelper.getTimezone(config));
    assertEquals(before, served());
  }

  @Test
  public void presetOnTheSecondPageIsFoundAndTheListCached() throws Exception {
    ConnectionConfig config = connect("GlobalCompanyId", "comp1");
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    // Start of the current quarter: in August (month 8), (8 - 1) / 3 * 3 + 1 = 7, giving July 1.
    LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
    int before = served();
    assertEquals(day(quarter.minusMonths(3)) + "/" + day(quarter), ReportHelper.resolvePresetDateRange(config, "suite.main", "dr-lastquarter"));
    // Finding dr-lastquarter took two requests, one for each page of the preset list.
    assertEquals(before + 2, served());
    assertEquals(day(today.withDayOfMonth(1)) + "/" + day(today), ReportHelper.resolvePresetDateRange(config, "suite.main", "dr-thismonth"));
    // dr-thismonth came from the cached list with no further request.
    assertEquals(before + 2, served());
  }

  @Test
  public void presetOutsideTheListIsAskedForByIdAndAnUnknownOneRefused() throws Exception {
    ConnectionConfig config = connect();
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    // getDayOfWeek counts Monday as 1 through Sunday as 7, so % 7 steps back to the latest Sunday:
    // Thursday (4) goes back four days and Sunday (0) stays.
    LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
    assertEquals(day(sunday) + "/" + day(today), ReportHelper.resolvePresetDateRange(config, "suite.main", "dr-thisweek"));
    try {
      ReportHelper.resolvePresetDateRange(config, "suite.main", "dr-nosuch");
      fail();
    } catch (ApiException e) {
      // An id found neither in the list nor by asking for it directly gives this exact message.
      assertEquals("Unable to convert preset definition to date time.  PresetId:dr-nosuch", e.getMessage());
    }
  }

  @Test
  public void dateFormulasCountFromTheGivenDate() throws Exception {
    // A Thursday.
    DateTime date = DateTime.parse("2024-08-15T10:30:00.000", "yyyy-MM-dd'T'HH:mm:ss.fff");
    // tm is the first of the month and td is the given day, both at midnight, so the 10:30 time is
    // dropped.
    assertEquals("2024-08-01T00:00:00.000/2024-08-15T00:00:00.000", ReportHelper.parsePresetRange("tm/td", date));
    // ty is January 1, and td-1d is one day before the given date, 2024-08-14.
    assertEquals("2024-01-01T00:00:00.000/2024-08-14T00:00:00.000", ReportHelper.parsePresetRange("ty/td-1d", date));
    // tq is the current quarter's start, July 1, and tq-1q the one before it, April 1.
    assertEquals("2024-04-01T00:00:00.000/2024-07-01T00:00:00.000", ReportHelper.parsePresetRange("tq-1q/tq", date));
    // tw is the Sunday of the week: August 11 for Thursday, August 15.
    assertEquals("2024-08-11T00:00:00.000/2024-08-15T00:00:00.000", ReportHelper.parsePresetRange("tw/td", date));
    // A plain timestamp is not a formula and comes back unchanged.
    assertEquals("2024-02-03T04:05:06.007", ReportHelper.parseDateFormula("2024-02-03T04:05:06.007", date));
  }

  @Test
  public void malformedFormulasAreRefused() throws Exception {
    DateTime date = DateTime.now();
    assertTrue(ReportHelper.isDateFormula("td-7d"));
    // A sign with no count after it is not a formula, and neither is an unknown word.
    assertFalse(ReportHelper.isDateFormula("td-"));
    assertFalse(ReportHelper.isDateFormula("x"));
    try {
      ReportHelper.parseDateFormula("x", date);
      fail();
    } catch (ApiException e) {
      assertEquals("Invalid date format or date formula specified: 'x'.", e.getMessage());
    }
    try {
      // A preset range needs both a start and an end; a lone formula is refused.
      ReportHelper.parsePresetRange("td", date);
      fail();
    } catch (ApiException e) {
      assertTrue(e.getMessage().startsWith("The preset date range definition 'td' is not"));
    }
  }

  @Test
  public void connectionFlagsHaveDefaultsAndFollowTheProperties() throws Exception {
    ConnectionConfig plain = connect();
    // Defaults: page size 5000, custom reports listed, empty rows skipped, no summary data and no
    // enhanced breakdown.
    assertEquals(5000, ReportHelper.getPageSize(plain));
    assertTrue(ReportHelper.listCustomReports(plain) && ReportHelper.skipEmptyRows(plain));
    assertFalse(ReportHelper.includeSummaryData(plain) || ReportHelper.supportEnhancedBreakDown(plain));
    // Each property flips its default, and SupportEnhancedBreakDown given as "TRUE" still reads as
    // true.
    ConnectionConfig set = connect("pagesize", "100", "__listCustomReports", "false", "SkipEmptyRows", "false", "IncludeSummaryData", "true", "SupportEnhancedBreakDown", "TRUE");
    assertEquals(100, ReportHelper.getPageSize(set));
    assertFalse(ReportHelper.listCustomReports(set) || ReportHelper.skipEmptyRows(set));
    assertTrue(ReportHelper.includeSummaryData(set) && ReportHelper.supportEnhancedBreakDown(set));
    // Report counts as a report table and Metrics does not; Report is not a universal report.
    assertTrue(ReportHelper.isReport(SessionCache.getReportSettings(plain, "Report", true)));
    assertFalse(ReportHelper.isReport(SessionCache.getReportSettings(plain, "Metrics", true)));
    assertFalse(ReportHelper.isUniversalReport(SessionCache.getReportSettings(plain, "Report", true)));
    ReportHelper.validateConnectionProps(plain);
    try {
      // An unknown property is refused, and the message gives its name in lower case.
      ReportHelper.validateConnectionProps(connect("User", "me"));
      fail();
    } catch (ApiException e) {
      assertEquals("'user' is not a valid connection property.", e.getMessage());
    }
  }

  @Test
  public void configuredIdsAreUsedWithoutAskingTheApi() throws Exception {
    int before = served();
    ConnectionConfig config = connect("GlobalCompanyId", "given", "RSID", "suite.given");
    assertEquals("given", ReportHelper.getGlobalCompanyId(config));
    assertEquals("suite.given", ReportHelper.getReportSuiteId(config, true));
    // Without rsid, the optional look-up returns an empty id; none of these calls makes a request.
    assertEquals("", ReportHelper.getReportSuiteId(connect(), false));
    assertEquals(before, served());
  }

  @Test
  public void requestErrorsCarryTheirCause() throws Exception {
    int before = served();
    try {
      // An empty token is refused before any request is sent.
      ReportHelper.getGlobalCompanyId(connect("OAuthAccessToken", ""));
      fail();
    } catch (ApiException e) {
      assertEquals("You must provide the AccessToken.", e.getMessage());
      assertEquals(before, served());
    }
    try {
      ReportHelper.getGlobalCompanyId(connect("OAuthAccessToken", "wrong"));
      fail();
    } catch (ApiException e) {
      // Message and code come from the stand-in's error body through the error paths.
      assertEquals("The access token is not valid.", e.getMessage());
      assertEquals(401013, e.getCode());
      assertEquals(ErrorCategory.OAUTH, e.getCategory());
    }
    try {
      ReportHelper.getTimezone(connect("rsid", "suite.nosuch"));
      fail();
    } catch (ApiException e) {
      // An unknown report suite gives a DATA_SOURCE error that names the suite.
      assertEquals("Report suite 'suite.nosuch' was not found.", e.getMessage());
      assertEquals(ErrorCategory.DATA_SOURCE, e.getCategory());
    }
  }
}
