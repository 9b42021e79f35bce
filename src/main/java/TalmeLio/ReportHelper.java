/*
 * Helpers for calling the Adobe Analytics REST API and for preparing report queries. The company
 * id, report suite id and timezone come from a shared lookup: it tries the connection properties,
 * then the session cache, and only then sends a request, whose first result it caches.
 * createRequest builds each authenticated request and, when asked, adds the company header through
 * getGlobalCompanyId. getGlobalCompanyId builds its own discovery request without that header. The
 * other methods turn filters and metrics into a JSON request body, resolve preset date ranges and
 * date formulas into "start/end" strings, and read connection settings with their defaults.
 */
package TalmeLio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ReportHelper {

  /**
   * Property names that validateConnectionProps rejects when any of them has a non-empty value.
   */
  private static final String[] CONNECTION_KEYS = { "user", "username", "password" };

  /**
   * Places the company id between the fixed base and the call path; company "abc" with call
   * "dateranges" gives base + "api/abc/dateranges". Resolving the id may send a discovery request
   * the first time.
   */
  public static String buildApiUrl(ConnectionConfig config, String apiCall) throws ApiException {
    String globalCompanyId = getGlobalCompanyId(config);
    return StringUtils.format("{0}api/{1}/{2}", "https://analytics.adobe.io/", globalCompanyId, apiCall);
  }

  /**
   * Builds a JSON request carrying the bearer token and the API key. The token is checked on every
   * call, so a missing token fails here even when the other values are already cached. With
   * includeGlobalCompanyId true it calls getGlobalCompanyId, which builds its request with the
   * flag false; passing true there would recurse without end.
   */
  public static HttpRequest createRequest(ConnectionConfig config, String apiUrl, boolean includeGlobalCompanyId) throws ApiException {
    HttpRequest httpRequest = SessionCache.newRequest(config);
    httpRequest.setUrl(apiUrl);
    String oauthAccessToken = config.getProperty("OAuthAccessToken");
    if (StringUtils.isNullOrEmpty(oauthAccessToken))
      throw ErrorFactory.createWithCategory(196611, ErrorCategory.OAUTH, "You must provide the AccessToken.");
    httpRequest.setAuthorization("Bearer " + oauthAccessToken);
    httpRequest.setContentType("application/json");
    httpRequest.addHeader("x-api-key", ApiKeyProvider.getApiKey(config));
    if (includeGlobalCompanyId) {
      httpRequest.addHeader("x-proxy-global-company-id", getGlobalCompanyId(config));
    }
    // Error paths are registered under both the lowercase /json root and the uppercase /JSON root.
    httpRequest.getErrorMessagePaths().add("/json/message");
    httpRequest.getErrorMessagePaths().add("/json/errorDescription");
    httpRequest.getErrorMessagePaths().add("/json/columns/columnErrors/");
    httpRequest.getErrorMessagePaths().add("/JSON/error_description");
    httpRequest.getErrorCodePaths().add("/JSON/error");
    httpRequest.getErrorCodePaths().add("/json/error_code");
    return httpRequest;
  }

  /**
   * The discovery request is built before the lookup because resolveValue needs it as its
   * fallback, so it is built even when the id is already in the properties or the cache. The id is
   * read from the GlobalCompanyId field of the first row under /json/imsOrgs/companies.
   */
  public static String getGlobalCompanyId(ConnectionConfig config) throws ApiException {
    HttpRequest discoveryRequest = createRequest(config, "https://analytics.adobe.io/discovery/me", false);
    return resolveValue(config, "GlobalCompanyId", discoveryRequest, "/json/imsOrgs/companies");
  }

  /**
   * With isAsMandatory false no request is made: the result is the rsid property, then the cached
   * value, else an empty string. With it true, the same property and cache are tried inside
   * resolveValue; if both are empty, the first suite in the suites collection supplies rsid, and
   * an empty list throws.
   */
  public static String getReportSuiteId(ConnectionConfig config, boolean isAsMandatory) throws ApiException {
    String rsid;
    if (!isAsMandatory) {
      rsid = config.getProperty("rsid");
      if (StringUtils.isNullOrEmpty(rsid)) {
        ResultCache resultCache = config.getResultCache();
        rsid = (String)SessionCache.getValue(resultCache, "rsid");
      }
      return StringUtils.defaultIfEmpty(rsid, "");
    }
    String globalCompanyId = getGlobalCompanyId(config);
    HttpRequest suitesRequest = createRequest(config, "https://analytics.adobe.io/api/" + globalCompanyId + "/collections/suites", true);
    return resolveValue(config, "rsid", suitesRequest, "/json/content");
  }

  /**
   * Forces the mandatory suite lookup because the URL needs a concrete suite id. The zone comes
   * from the timezoneZoneinfo field of the suite object and is cached under the Timezone key.
   */
  public static String getTimezone(ConnectionConfig config) throws ApiException {
    String rsid = getReportSuiteId(config, true);
    String reportSuiteUrl = buildApiUrl(config, "reportsuites/collections/suites/" + rsid + "?expansion=name,timezoneZoneinfo");
    return resolveField(config, "Timezone", "timezoneZoneinfo", createRequest(config, reportSuiteUrl, true), "/json");
  }

  /**
   * Uses one string as the property name, the cache key and the JSON field name.
   */
  private static String resolveValue(ConnectionConfig config, String valueFromConfigKey, HttpRequest request, String nodePath) throws ApiException {
    return resolveField(config, valueFromConfigKey, valueFromConfigKey, request, nodePath);
  }

  // Looks the value up in the connection properties, then in the session cache, and finally requests it from the API.
  private static String resolveField(ConnectionConfig config, String valueFromConfigKey, String fieldName, HttpRequest request, String nodePath) throws ApiException {
    String value = config.getProperty(valueFromConfigKey);
    if (StringUtils.isNullOrEmpty(value)) {
      ResultCache resultCache = config.getResultCache();
      value = (String)SessionCache.getValue(resultCache, valueFromConfigKey);
      if (StringUtils.isNullOrEmpty(value)) {
        ResultCollector results = new ResultCollector();
        JsonPathReader reader = new JsonPathReader(new ParserFactory().createParser());
        reader.setRowPath(nodePath);
        reader.setCollector(results);
        RequestExecutor executor = new RequestExecutor(request, reader);
        executor.setResponseHandler(new JsonResponseHandler());
        executor.execute();
        // An empty response throws here rather than caching nothing.
        if (results.getResults().size() == 0)
          throw ErrorFactory.create(0, "Could not identify the {0}!", valueFromConfigKey);
        // Only the first row is used. The fetched value is cached, so later calls that share this
        // cache skip the request.
        value = results.getResults().get(0).getValue(fieldName);
        SessionCache.putValue(resultCache, valueFromConfigKey, value);
      } 
    } 
    return value;
  }

  public static int getPageSize(ConnectionConfig config) {
    // Rows per request, 5000 unless PageSize is set; createReportQuery passes it on as the query
    // limit.
    return config.getIntProperty("PageSize", 5000);
  }

  public static AnalyticsReportQuery createReportQuery(ConnectionConfig config, BaseStatement statement) throws ApiException {
    // The statement's table name is the report suite id, used to load the report settings and the
    // context.
    String rsid = statement.getTableName();
    ReportSettings settings = SessionCache.getReportSettings(config, rsid, true);
    ReportContext reportContext = config.getReportContext(config.getCatalog(), config.getSchema(), rsid);
    AnalyticsReportQuery reportQuery = new AnalyticsReportQuery(statement, reportContext);
    reportQuery.setReportSettings(settings);
    reportQuery.setRequestContext(config);
    reportQuery.setClientSideFilteringAllowed(config.getBooleanProperty("supportenhancedsql", true));
    reportQuery.setCompanyId(getGlobalCompanyId(config));
    // When rsid_condition is unset or "required", the lookup may go to the network; "notneeded"
    // leaves rsid unset. Any other value uses only the properties and the cache, and can yield an
    // empty string.
    String rsidCondition = StringUtils.defaultIfEmpty(settings.getValue("other:rsid_condition"), "required");
    if (!StringUtils.equalsIgnoreCase(rsidCondition, "notneeded"))
      reportQuery.setRsid(getReportSuiteId(config, StringUtils.equalsIgnoreCase(rsidCondition, "required")));
    reportQuery.setMetadataMode(isReport(settings));
    reportQuery.setExpansion(settings.getValue("other:expansion"));
    reportQuery.setLimit(StringUtils.intToString(getPageSize(config)));
    // When this property is non-empty, its value is passed through unchanged as the custom date
    // range.
    if (!StringUtils.isNullOrEmpty(config.getProperty("__offlinetestDummyDateRange")))
      reportQuery.setCustomDateRange(config.getProperty("__offlinetestDummyDateRange"));
    return reportQuery;
  }

  /**
   * false is the fallback given to parseBoolean when other:isreport has no value.
   */
  public static boolean isReport(ReportSettings settings) throws ApiException {
    return StringUtils.parseBoolean(settings.getValue("other:isreport"), false);
  }

  public static boolean isUniversalReport(ReportSettings settings) throws ApiException {
    return StringUtils.parseBoolean(settings.getValue("other:isUniversalReport"), false);
  }

  /**
   * Writes each value into the JSON body by path and skips null or empty fields, while each filter
   * and metric keeps its list index. otherInfo is changed by this call and written last, so its
   * entries can overwrite earlier paths. Hashtable gives its keys in no set order.
   */
  public static String buildRequestBody(DimensionSpec dimensionSpec, ArrayList<ReportFilter> globalFilters, ArrayList<ReportFilter> metricFilters, ArrayList<MetricSpec> metrics, Hashtable<String, String> otherInfo) throws ApiException {
    QueryBuilder queryBuilder = new QueryBuilder();
    queryBuilder.setValue("/JSON/dimension", dimensionSpec.getDimension(), ParamType.STRING);
    String dimensionSort = dimensionSpec.getSort();
    String dimensionSortColumn = dimensionSpec.getSortColumn();
    // A sort with no sort column goes into the body settings. With a sort column such as "visits",
    // the metric loop instead gives the sort to the metric named "visits".
    if (!StringUtils.isNullOrEmpty(dimensionSort) && StringUtils.isNullOrEmpty(dimensionSortColumn))
      otherInfo.put("/JSON/settings/dimensionSort", dimensionSort);
    for (int i = 0; i < globalFilters.size(); i++) {
      ReportFilter filter = globalFilters.get(i);
      if (!StringUtils.isNullOrEmpty(filter.getId()))
        queryBuilder.setValue("/JSON/globalFilters[" + i + "]/id", filter.getId(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getType()))
        queryBuilder.setValue("/JSON/globalFilters[" + i + "]/type", filter.getType(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getDimension()))
        queryBuilder.setValue("/JSON/globalFilters[" + i + "]/dimension", filter.getDimension(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getItemId()))
        queryBuilder.setValue("/JSON/globalFilters[" + i + "]/itemId", filter.getItemId(), ParamType.STRING);
      // Each item id becomes its own array element, at index j under the filter's index i.
      if (filter.getItemIds() != null) {
        String[] itemIds = filter.getItemIds();
        for (int j = 0; j < itemIds.length; j++)
          queryBuilder.setValue("/JSON/globalFilters[" + i + "]/itemIds[" + j + "]", itemIds[j], ParamType.STRING);
      } 
      if (!StringUtils.isNullOrEmpty(filter.getSegmentId()))
        queryBuilder.setValue("/JSON/globalFilters[" + i + "]/segmentId", filter.getSegmentId(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getDateRange()))
        queryBuilder.setValue("/JSON/globalFilters[" + i + "]/dateRange", filter.getDateRange(), ParamType.STRING);
      if (filter.getExtraItemIds() != null) {
        String[] itemIds = filter.getExtraItemIds();
        for (int j = 0; j < itemIds.length; j++)
          queryBuilder.setValue("/JSON/globalFilters[" + i + "]/itemIds/[" + j + "]", itemIds[j], ParamType.STRING);
      } 
    } 
    for (int i = 0; i < metricFilters.size(); i++) {
      ReportFilter filter = metricFilters.get(i);
      if (!StringUtils.isNullOrEmpty(filter.getId()))
        queryBuilder.setValue("/JSON/metricContainer/metricFilters[" + i + "]/id", filter.getId(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getType()))
        queryBuilder.setValue("/JSON/metricContainer/metricFilters[" + i + "]/type", filter.getType(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getDimension()))
        queryBuilder.setValue("/JSON/metricContainer/metricFilters[" + i + "]/dimension", filter.getDimension(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getItemId()))
        queryBuilder.setValue("/JSON/metricContainer/metricFilters[" + i + "]/itemId", filter.getItemId(), ParamType.STRING);
      if (filter.getItemIds() != null) {
        String[] itemIds = filter.getItemIds();
        for (int j = 0; j < itemIds.length; j++)
          queryBuilder.setValue("/JSON/metricContainer/metricFilters/[" + i + "]/itemIds/[" + j + "]", itemIds[j], ParamType.STRING);
      } 
      if (!StringUtils.isNullOrEmpty(filter.getSegmentId()))
        queryBuilder.setValue("/JSON/metricContainer/metricFilters/[" + i + "]/segmentId", filter.getSegmentId(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(filter.getDateRange()))
        queryBuilder.setValue("/JSON/metricContainer/metricFilters/[" + i + "]/dateRange", filter.getDateRange(), ParamType.STRING);
      if (filter.getExtraItemIds() != null) {
        String[] itemIds = filter.getExtraItemIds();
        for (int j = 0; j < itemIds.length; j++)
          queryBuilder.setValue("/JSON/metricContainer/metricFilters/[" + i + "]/itemIds/[" + j + "]", itemIds[j], ParamType.STRING);
      } 
    } 
    for (int i = 0; i < metrics.size(); i++) {
      MetricSpec metricSpec = metrics.get(i);
      if (!StringUtils.isNullOrEmpty(metricSpec.getId()))
        queryBuilder.setValue("/JSON/metricContainer/metrics[" + i + "]/id", metricSpec.getId(), ParamType.STRING);
      if (!StringUtils.isNullOrEmpty(metricSpec.getColumnId()))
        queryBuilder.setValue("/JSON/metricContainer/metrics[" + i + "]/columnId", metricSpec.getColumnId(), ParamType.STRING);
      // Metric filters are written by id only, one array element per filter.
      if (metricSpec.getFilters() != null)
        for (int j = 0; j < metricSpec.getFilters().size(); j++)
          queryBuilder.setValue("/JSON/metricContainer/metrics[" + i + "]/filters[" + j + "]", metricSpec.getFilters().get(j).getId(), ParamType.STRING);  
      String metricSort = metricSpec.getSort();
      // A metric with no sort of its own takes the dimension sort when its name equals the sort
      // column; dimensionSort "asc" with column "pageviews" gives the metric named "pageviews" the
      // sort "asc".
      if (StringUtils.isNullOrEmpty(metricSort) && 
        !StringUtils.isNullOrEmpty(dimensionSortColumn) && StringUtils.isEqual(metricSpec.getName(), dimensionSortColumn))
        metricSort = dimensionSort;
      if (!StringUtils.isNullOrEmpty(metricSort))
        queryBuilder.setValue("/JSON/metricContainer/metrics[" + i + "]/sort", metricSort, ParamType.STRING);
    } 
    // Runs after all other writes, so a key here has the last say at its path.
    for (Enumeration<String> extra = otherInfo.keys(); extra.hasMoreElements(); ) {
      String key = extra.nextElement();
      queryBuilder.setValue(key, otherInfo.get(key), ParamType.STRING);
    } 
    return queryBuilder.toString();
  }

  /**
   * The source supplies the dimension and the item id. The numeric argument becomes the filter id
   * as a decimal string, so 3 gives "3".
   */
  public static ReportFilter createBreakdownFilter(BreakdownSource fromTable, int valueLength) {
    ReportFilter filter = new ReportFilter();
    filter.setDimension(fromTable.getDimension());
    filter.setType("breakdown");
    filter.setItemId(fromTable.getItemId());
    filter.setId(valueLength + "");
    return filter;
  }

  public static boolean listCustomReports(ConnectionConfig config) {
    // true unless __listCustomReports is set otherwise.
    return config.getBooleanProperty("__listCustomReports", true);
  }

  public static boolean includeSummaryData(ConnectionConfig config) {
    // false unless IncludeSummaryData is set to true.
    return config.getBooleanProperty("IncludeSummaryData", false);
  }

  /**
   * Fetches every preset date range for the table once per cache, then turns the entry matching
   * presetId into "start/end" relative to now. A preset missing from that list is requested by its
   * id; that single lookup is not cached. If both fail, the method throws.
   */
  public static String resolvePresetDateRange(ConnectionConfig config, String tableName, String presetId) throws ApiException {
    String cacheKey = "presetdateranges:" + tableName;
    ResultCache resultCache = config.getResultCache();
    // Cached as alternating id and definition entries.
    List<String> cachedInfoList = (List<String>)SessionCache.getValue(resultCache, cacheKey);
    if (cachedInfoList == null) {
      cachedInfoList = new ArrayList<>();
      // Pages start at 0 and fetch 1000 entries each; setting page to -1 ends the loop.
      // parseBoolean gets true as its fallback, so the loop goes on only while lastPage reads as
      // false.
      for (int page = 0; page >= 0; ) {
        String url = "?includeType=shared,templates,curatedItem&expansion=tags,definition,modified,favorite,approved,internal,usageSummaryWithRelevancyScore&locale=en_US&limit=1000&page=" + page + "&curatedRsid=" + tableName;
        HttpRequest httpRequest = createRequest(config, buildApiUrl(config, "dateranges") + url, true);
        ResultCollector presetDateCollector = new ResultCollector();
        JsonPathReader reader = new JsonPathReader(new ParserFactory().createParser());
        reader.setRowPath("/json/content");
        reader.setLastPagePath("/json/lastPage");
        reader.setStrict(false);
        reader.setCollector(presetDateCollector);
        RequestExecutor executor = new RequestExecutor(httpRequest, reader);
        executor.setResponseHandler(new JsonResponseHandler());
        executor.execute();
        for (JsonNode preset : presetDateCollector.getResults()) {
          cachedInfoList.add(preset.getValue("id"));
          cachedInfoList.add(preset.getValue("definition"));
        } 
        if (StringUtils.parseBoolean(reader.getLastPageValue(), true)) {
          page = -1;
          continue;
        } 
        page++;
      } 
      SessionCache.putValue(resultCache, cacheKey, cachedInfoList);
    } 
    // Steps by two: index i holds an id and i + 1 holds its definition.
    for (int i = 0; i < cachedInfoList.size(); i += 2) {
      if (presetId.equals(cachedInfoList.get(i)))
        return parsePresetRange(cachedInfoList.get(i + 1), DateTime.now()); 
    } 
    String rangeDefinition = fetchDateRangeDefinition(config, presetId);
    if (!StringUtils.isNullOrEmpty(rangeDefinition))
      return parsePresetRange(rangeDefinition, DateTime.now()); 
    throw ErrorFactory.create(0, "Unable to convert preset definition to date time.  PresetId:{0}", presetId);
  }

  /**
   * Returns the definition field of the single date range object, or null when the response yields
   * no row.
   */
  private static String fetchDateRangeDefinition(ConnectionConfig config, String presetId) throws ApiException {
    String url = "dateranges/" + presetId + "?expansion=definition";
    HttpRequest httpRequest = createRequest(config, buildApiUrl(config, url), true);
    JsonPathReader reader = new JsonPathReader(new ParserFactory().createParser());
    reader.setRowPath("/json");
    reader.setStrict(false);
    ResultCollector presetDateCollector = new ResultCollector();
    reader.setCollector(presetDateCollector);
    RequestExecutor executor = new RequestExecutor(httpRequest, reader);
    executor.setResponseHandler(new JsonResponseHandler());
    executor.execute();
    return (presetDateCollector.getResults().size() > 0) ? presetDateCollector
      .getResults().get(0).getValue("definition") : null;
  }

  /**
   * A value that parses as a full timestamp is returned unchanged. Otherwise a formula accepted by
   * isDateFormula is evaluated against dateConstant: the unit after 't' first snaps the date to
   * the start of that period, then an optional signed offset is added in the unit written after
   * the number. Any other input throws 393220.
   */
  public static String parseDateFormula(String dateValue, DateTime dateConstant) throws ApiException {
    try {
      DateTime.parse(dateValue, "yyyy-MM-dd'T'HH:mm:ss.fff");
    } catch (ApiException e) {
      if (isDateFormula(dateValue)) {
        DateTime date = DateTime.fromTime(dateConstant.getTime(), true);
        StringBuilder dateStr = new StringBuilder();
        char[] exp = dateValue.toCharArray();
        int state = 0;
        for (int i = 0; i < exp.length; i++) {
          boolean last = (i == exp.length - 1);
          // Move to the start of the unit period before applying any offset.
          if ((last && state == 0) || exp[i] == '-' || exp[i] == '+') {
            // For "tm" the unit is the last character; for "tm-1d" it is the character just before
            // the sign. Either way the snap happens exactly once.
            char unit = exp[last ? i : (i - 1)];
            switch (unit) {
              case 'd':
                break;
              case 'w':
                date.addDays(-date.getDayOfWeek());
                break;
              case 'm':
                date.addDays(-(date.getDay() - 1));
                break;
              case 'q':
                // The quarter's first month is quarter*3-2, so quarter 2 gives 4. From day 17 of
                // month 6, the date moves back 16 days to the 1st, then -2 months to month 4.
                int firstMonth = date.getQuarter() * 3 - 2;
                date.addDays(-(date.getDay() - 1));
                date.addMonths(firstMonth - date.getMonth());
                break;
              case 'y':
                // Moves back dayOfYear-1 days to the first day of the year; day 45 moves back 44
                // days.
                date.addDays(-(date.getDayOfYear() - 1));
                break;
            } 
          } 
          // The sign starts the offset text, and every later character is collected; "td-7d"
          // collects "-7d".
          if (exp[i] == '-' || exp[i] == '+') {
            dateStr.setLength(0);
            state = 1;
          } 
          if (state == 1)
            dateStr.append(exp[i]); 
          // On the last character the collected text splits into its final unit and the signed
          // number before it. "-7d" gives unit 'd' and offset -7, which moves seven days back.
          if (last && state == 1) {
            char unit = dateStr.charAt(dateStr.length() - 1);
            int offset = StringUtils.parseInt(dateStr.substring(0, dateStr.length() - 1));
            switch (unit) {
              case 'd':
                date.addDays(offset);
                break;
              case 'w':
                date.addDays(offset * 7);
                break;
              case 'm':
                date.addMonths(offset);
                break;
              case 'q':
                date.addMonths(offset * 3);
                break;
              case 'y':
                date.addYears(offset);
                break;
            } 
          } 
        } 
        // The time part is always written as midnight with zero milliseconds.
        dateValue = date.format("yyyy-MM-dd'T'00:00:00.000");
      } else {
        throw ErrorFactory.createWithCategory(393220, ErrorCategory.DATA_SOURCE, "Invalid date format or date formula specified: '{0}'.", dateValue);
      } 
    } 
    return dateValue;
  }

  // Accepts 't' followed by a unit, optionally followed by a signed number and a unit, e.g. "tm" or "td-7d".
  public static boolean isDateFormula(String dateFormula) {
    if (StringUtils.isNullOrEmpty(dateFormula))
      return false; 
    char[] exp = dateFormula.toCharArray();
    int i = 0;
    char unit = exp[i++];
    if (unit != 't')
      return false; 
    // A lone "t" fails here, as does any unit letter other than d, w, m, q or y.
    if (i >= exp.length || !isDateUnit(unit = exp[i++]))
      return false; 
    if (i == exp.length)
      return true; 
    if (exp[i] != '+' && exp[i] != '-')
      return false; 
    i++;
    int start = i;
    // At least one digit must follow the sign, so "td-d" is rejected.
    while (i < exp.length && exp[i] >= '0' && exp[i] <= '9')
      i++; 
    if (i == start)
      return false; 
    if (i >= exp.length || !isDateUnit(unit = exp[i++]))
      return false; 
    // Any character after the second unit rejects the string, as in "td-7dx".
    return (i == exp.length);
  }

  private static boolean isDateUnit(char unit) {
    return (unit == 'd' || unit == 'w' || unit == 'm' || unit == 'q' || unit == 'y');
  }

  /**
   * Requires exactly two parts around "/" and evaluates both with the same serverNow. "tm/td"
   * gives the first day of the current month and the current day, both at midnight.
   */
  public static String parsePresetRange(String rangeFormula, DateTime serverNow) throws ApiException {
    String[] dateTimes = StringUtils.split(rangeFormula, "/");
    if (dateTimes.length != 2)
      throw ErrorFactory.createWithCategory(393220, ErrorCategory.DATA_SOURCE, "The preset date range definition '{0}' is not in a recognized format. The correct format is 'StartDate/EndDate'", rangeFormula); 
    String start = parseDateFormula(dateTimes[0], serverNow);
    String end = parseDateFormula(dateTimes[1], serverNow);
    return start + "/" + end;
  }

  public static boolean supportEnhancedBreakDown(ConnectionConfig config) {
    return config.getBooleanProperty("SupportEnhancedBreakDown", false);
  }

  public static boolean skipEmptyRows(ConnectionConfig config) {
    return config.getBooleanProperty("SkipEmptyRows", true);
  }

  /**
   * Throws 327683 on the first of user, username or password that has a non-empty value.
   */
  public static void validateConnectionProps(ConnectionConfig config) throws ApiException {
    for (String key : CONNECTION_KEYS)
      checkConnectionProperty(key, config); 
  }

  private static void checkConnectionProperty(String propName, ConnectionConfig config) throws ApiException {
    if (!StringUtils.isNullOrEmpty(config.getProperty(propName)))
      throw ErrorFactory.create(327683, "'{0}' is not a valid connection property.", propName); 
  }
}
