package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The insight tables and the insight schemas through JDBC, against the Graph API stand-in (page 2001, app 4001). */
class InsightsTest extends GraphStandInTest {
  @TempDir
  Path dir;

  /**
   * Location points at the temporary directory, so generated schemas and hand-written scripts are
   * found there and vanish after each test.
   */
  private Connection open(String settings) throws SQLException {
    return connect("Location=" + dir + ";" + settings);
  }

  private String lastRequest() {
    List<String> requests = graph.requests();
    // The log holds every request of this test in order, so this reads the one made by the latest
    // query.
    return URLDecoder.decode(requests.get(requests.size() - 1), StandardCharsets.UTF_8);
  }

  @Test
  void simpleInsightsGiveOneRowPerValue() throws Exception {
    try (Connection c = open(""); Statement st = c.createStatement()) {
      List<String> rows = rows(st.executeQuery("SELECT * FROM SimpleInsights WHERE Target='2001' AND FromDateTime='2024-01-01' AND ToDateTime='2024-01-06'"),
          "InsightName", "EndTime", "Value");
      // Traced: FromDateTime 2024-01-01 gives since=1704067200 and ToDateTime 2024-01-06 gives
      // until=1704499200, five days of 86400 seconds later, with a page size of 50.
      assertEquals("GET /v11.0/2001/insights?&limit=50&since=1704067200&until=1704499200&access_token=stand-in-token", lastRequest());
      assertEquals(20, rows.size());
      // Rows 5 to 9 are the five days of PAGE_ENGAGED_USERS, the second metric in the result.
      assertEquals(List.of("PAGE_ENGAGED_USERS|2024-01-01|0", "PAGE_ENGAGED_USERS|2024-01-02|1", "PAGE_ENGAGED_USERS|2024-01-03|2",
          "PAGE_ENGAGED_USERS|2024-01-04|0", "PAGE_ENGAGED_USERS|2024-01-05|0"), rows.subList(5, 10));
    }
  }

  @Test
  void insightsByTypeGiveOneColumnPerKey() throws Exception {
    try (Connection c = open(""); Statement st = c.createStatement()) {
      // Each key of a day's value becomes its own column, with null where that key is missing on
      // that day; the metric name goes into the path and Period becomes period=day.
      assertEquals(List.of("1|null|null|null", "2|1|1|null", "3|null|null|null", "4|null|null|1"), rows(st.executeQuery(
          "SELECT * FROM InsightsByConsumptionType WHERE Target='2001' AND InsightName='PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE' AND Period='day'"
          + " AND FromDateTime='2024-01-01' AND ToDateTime='2024-01-05'"), "RowNumber", "PhotoView", "LinkClicks", "OtherClicks"));
      assertTrue(lastRequest().toLowerCase().startsWith("get /v11.0/2001/insights/page_consumptions_by_consumption_type?&limit=50&since=1704067200"
          + "&until=1704412800&period=day&"), lastRequest());
    }
  }

  @Test
  void createInsightSchemaWritesATable() throws Exception {
    try (Connection c = open(""); Statement st = c.createStatement()) {
      Path file = dir.resolve("PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE.rsd");
      // The procedure returns success and the path of the written script, named after the metric
      // in capitals; the request it sends asks for period=days_28 over the given dates.
      assertEquals(List.of("success|" + file), rows(st.executeQuery("EXEC CreateInsightSchema InsightName='page_consumptions_by_consumption_type',"
          + " Target='2001', FromDateTime='2024-01-01', ToDateTime='2024-01-06'"), "Result", "SchemaFile"));
      assertTrue(lastRequest().contains("/2001/insights/page_consumptions_by_consumption_type?&limit=50&since=1704067200&until=1704499200&period=days_28&"));
      String schema = Files.readString(file);
      // The written script declares Period as an input that defaults to day, with day, week and
      // days_28 allowed.
      assertTrue(schema.contains("<input name=\"Period\" description=\"The period for the insight. This must always be specified.\" default=\"day\" values=\"day,week,days_28\"/>"), schema);
      ResultSet rs = st.executeQuery("SELECT * FROM PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE WHERE FromDateTime='2024-01-02' AND ToDateTime='2024-01-05'");
      // The new table's columns are RowNumber and EndTime, followed by the value keys photo_view,
      // link_clicks and other_clicks.
      assertEquals("RowNumber,EndTime,photo_view,link_clicks,other_clicks", String.join(",", rs.getMetaData().getColumnName(1),
          rs.getMetaData().getColumnName(2), rs.getMetaData().getColumnName(3), rs.getMetaData().getColumnName(4), rs.getMetaData().getColumnName(5)));
      // The range 2024-01-02 to 2024-01-05 gives three days, and EndTime reads back as a timestamp
      // string.
      assertEquals(List.of("2024-01-02 00:00:00.0|1|1|null", "2024-01-03 00:00:00.0|null|null|null", "2024-01-04 00:00:00.0|null|null|1"),
          rows(rs, "EndTime", "photo_view", "link_clicks", "other_clicks"));
    }
  }

  @Test
  void createAppInsightSchemaWritesATable() throws Exception {
    // App insights need the app's own OAuthClientId and OAuthClientSecret; the script is written
    // as API_CALLS.rsd.
    try (Connection c = open("OAuthClientId=4001;OAuthClientSecret=secret;"); Statement st = c.createStatement()) {
      assertEquals(List.of("success|" + dir.resolve("API_CALLS.rsd")),
          rows(st.executeQuery("EXEC CreateAppInsightSchema InsightName='api_calls', Target='4001'"), "Result", "SchemaFile"));
      // The dates come from the current UTC day, so the expected Time, the next day at 08:00,
      // moves with each run.
      LocalDate today = LocalDate.now(java.time.ZoneOffset.UTC);
      PreparedStatement ps = c.prepareStatement("SELECT * FROM API_CALLS WHERE FromDateTime=? AND ToDateTime=?");
      ps.setString(1, today.toString());
      ps.setString(2, today.plusDays(1).toString());
      List<String> rows = rows(ps.executeQuery(), "RowNumber", "Value", "Time");
      assertEquals(List.of("1|2|" + today.plusDays(1) + " 08:00:00.0"), rows);
      assertTrue(lastRequest().contains("/4001/insights/api_calls?&limit=50&since="), lastRequest());
    }
  }

  @Test
  void adInsightsRunAsAReportJob() throws Exception {
    // The script makes AdInsights an insights table with a UseAsync input; LinkClicks selects the
    // actions field but takes its value under link_click.
    Files.writeString(dir.resolve("AdInsights.rsd"), "<rsb:script><rsb:info title=\"AdInsights\">"
        + "<attr name=\"AccountId\" xs:type=\"string\" other:internalcolumnname=\"account_id\" other:selectname=\"account_id\"/>"
        + "<attr name=\"Impressions\" xs:type=\"long\" other:internalcolumnname=\"impressions\" other:selectname=\"impressions\"/>"
        + "<attr name=\"LinkClicks\" xs:type=\"long\" other:internalcolumnname=\"link_click\" other:selectname=\"actions\"/>"
        + "<attr name=\"DateStart\" xs:type=\"date\" other:internalcolumnname=\"date_start\"/><attr name=\"Target\" xs:type=\"string\"/>"
        + "<input name=\"UseAsync\"/></rsb:info><rsb:set attr=\"relationtype\" value=\"insights\"/>"
        + "<rsb:script method=\"GET\"><rsb:call op=\"facebookadoSelectOperation\"><rsb:push/></rsb:call></rsb:script></rsb:script>");
    try (Connection c = open(""); Statement st = c.createStatement()) {
      assertEquals(List.of("3001|320|6|2024-01-01"), rows(st.executeQuery("SELECT * FROM AdInsights WHERE Target='act_3001' AND UseAsync='true'"
          + " AND DateStart >= '2024-01-01'"), "AccountId", "Impressions", "LinkClicks", "DateStart"));
      List<String> requests = graph.requests();
      // With UseAsync the query takes three requests: a POST that starts the report with the
      // selected fields and a time_range from DateStart, a GET of the run, and a GET of the run's
      // insights.
      assertEquals(3, requests.size());
      // This log entry is not decoded, so the field list keeps its %2C separators.
      assertTrue(requests.get(0).startsWith("POST /v11.0/act_3001/insights?&limit=50&fields=account_id%2Cimpressions%2Cactions&time_range="), requests.get(0));
      assertTrue(requests.get(1).startsWith("GET /v11.0/run_"), requests.get(1));
      assertTrue(requests.get(2).matches("GET /v11.0/run_\\d+/insights\\?.*"), requests.get(2));
    }
  }

  @Test
  void theDateRangeOfARequest() throws Exception {
    try (Connection c = open(""); Statement st = c.createStatement()) {
      // The conditions on the inputs FromDateTime and ToDateTime go to the request, and hold for every row.
      assertEquals(List.of("2024-01-02|1", "2024-01-03|2"), rows(st.executeQuery("SELECT * FROM SimpleInsights WHERE Target='2001'"
          + " AND InsightName='page_engaged_users' AND FromDateTime >= '2024-01-02' AND ToDateTime <= '2024-01-04'"), "EndTime", "Value"));
      // FromDateTime >= 2024-01-02 and ToDateTime <= 2024-01-04 pass as since=1704153600 and
      // until=1704326400, and the two days before until are returned.
      assertTrue(lastRequest().contains("&since=1704153600&until=1704326400&"), lastRequest());
      // EndTime < D asks until D + 1 day; <= D (a date column: < D + 1 day) until D + 2 days.
      assertEquals(List.of("2024-01-01", "2024-01-02"), rows(st.executeQuery("SELECT EndTime FROM SimpleInsights WHERE Target='2001'"
          + " AND InsightName='page_fans' AND FromDateTime='2024-01-01' AND EndTime < '2024-01-03'"), "EndTime"));
      // Here D is 2024-01-03, so until is 2024-01-04 at 1704326400, and two days come back.
      assertTrue(lastRequest().contains("&until=1704326400&"), lastRequest());
      assertEquals(3, rows(st.executeQuery("SELECT EndTime FROM SimpleInsights WHERE Target='2001'"
          + " AND InsightName='page_fans' AND FromDateTime='2024-01-01' AND EndTime <= '2024-01-03'"), "EndTime").size());
      // With <= the until becomes 2024-01-05 at 1704412800, and three days, 01-01 to 01-03, come
      // back.
      assertTrue(lastRequest().contains("&until=1704412800&"), lastRequest());
      // Without dates, the last 30 days up to now.
      List<String> days = rows(st.executeQuery("SELECT EndTime FROM SimpleInsights WHERE Target='2001' AND InsightName='page_fans'"), "EndTime");
      String request = lastRequest();
      // The regex keeps only the digits after since= and until=; their difference must be 30 days
      // of 86400 seconds, 2592000.
      long since = Long.parseLong(request.replaceAll(".*&since=(\\d+)&.*", "$1")), until = Long.parseLong(request.replaceAll(".*&until=(\\d+)&.*", "$1"));
      assertEquals(30 * 86400, until - since);
      assertEquals(30, days.size());
      // The last of the 30 days is the day before the date of until.
      assertEquals(java.time.LocalDateTime.ofEpochSecond(until, 0, java.time.ZoneOffset.UTC).toLocalDate().minusDays(1).toString(), days.get(29));
    }
  }

  @Test
  void refusedInsightsGiveTheirErrors() throws Exception {
    try (Connection c = open(""); Statement st = c.createStatement()) {
      // An unknown insight name fails before any request is sent.
      int before = graph.requests().size();
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CreateInsightSchema InsightName='page_nothing', Target='2001'"));
      assertEquals("The specified InsightName is not a recognized insight.", e.getMessage());
      assertEquals(before, graph.requests().size());
      // Without OAuthClientId and OAuthClientSecret, the app procedure is refused even for a known
      // insight.
      e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CreateAppInsightSchema InsightName='api_calls', Target='4001'"));
      assertTrue(e.getMessage().startsWith("You must be using your own Facebook App to create and retrieve App Insights."), e.getMessage());
      e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM SimpleInsights WHERE Target='2001' AND InsightName='page_nothing'"));
      // A metric the Graph API refuses surfaces as its error #100, both in the message and as the
      // error code.
      assertEquals("(#100) The value must be a valid insights metric", e.getMessage());
      assertEquals(100, e.getErrorCode());
    }
    try (Connection c = open("OAuthClientId=4001;OAuthClientSecret=secret;"); Statement st = c.createStatement()) {
      int before = graph.requests().size();
      // With the credentials set, an unknown app insight name is refused with its own message and
      // sends nothing.
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CreateAppInsightSchema InsightName='api_nothing', Target='4001'"));
      assertEquals("The specified InsightName is not a recognized app insight.", e.getMessage());
      assertEquals(before, graph.requests().size());
      // This creates API_CALLS.rsd in the Location, so the table exists for the connection below.
      st.executeQuery("EXEC CreateAppInsightSchema InsightName='api_calls', Target='4001'");
    }
    // The table of an app insight needs the app's credentials too.
    int sent = graph.requests().size();
    try (Connection c = open(""); Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM API_CALLS"));
      assertTrue(e.getMessage().startsWith("You must be using your own Facebook App to create and retrieve App Insights."), e.getMessage());
      assertEquals(sent, graph.requests().size());
    }
  }
}
