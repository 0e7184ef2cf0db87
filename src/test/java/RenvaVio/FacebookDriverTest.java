/*
 * Checks, through DriverManager, the driver that accepts "jdbc:facebook:" URLs. It covers the
 * property list the driver reports before connecting and how a connection merges URL settings, a
 * Properties object and defaults. It also covers how values are checked against their type and
 * allowed choices, and what the metadata reports. Settings are read back by unwrapping the
 * connection to ConnectionProperties3.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class FacebookDriverTest {
  /**
   * Matches the exact, case-sensitive name; orElseThrow fails the test with NoSuchElementException
   * when the driver reports no such property.
   */
  private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
    return Arrays.stream(info).filter(p -> p.name.equals(name)).findFirst().orElseThrow();
  }

  @Test
  void propertyInfoListsTheVisibleProperties() throws SQLException {
    DriverPropertyInfo[] info = DriverManager.getDriver("jdbc:facebook:").getPropertyInfo("jdbc:facebook:", new Properties());
    // Both the count and Version being first are asserted, so adding, hiding or reordering a
    // visible property changes this test.
    assertEquals(61, info.length);
    assertEquals("Version", info[0].name);
    assertEquals("11.0", info[0].value);
    assertEquals("60", find(info, "Timeout").value);
    assertEquals("%APPDATA%\\Vendor\\Facebook Data Provider\\Schema", find(info, "Location").value);
    assertArrayEquals(new String[] {"OFF", "GETANDREFRESH", "REFRESH"}, find(info, "InitiateOAuth").choices);
    // Joining the names of all required entries makes any second required property show up in the
    // failure text.
    assertEquals("OAuthAccessToken", Arrays.stream(info).filter(p -> p.required).map(p -> p.name).collect(Collectors.joining(",")));
  }

  @Test
  void connectReadsTheUrlAndFillsTheDefaults() throws SQLException {
    Properties info = new Properties();
    info.setProperty("pagesize", "500");
    // Names are matched without regard to case: "pagesize" from the Properties and "timeout" from
    // the URL are read back as Pagesize and Timeout.
    try (Connection conn = DriverManager.getConnection("jdbc:facebook:OAuthAccessToken=abc;timeout=30;", info)) {
      ConnectionProperties3 settings = conn.unwrap(ConnectionProperties3.class);
      assertEquals("abc", settings.getString("OAuthAccessToken"));
      assertEquals(30, settings.getInt("Timeout", 0));
      assertEquals("500", settings.getString("Pagesize"));
      // Version, AggregateFormat and BooleanAsBit are never set here, so these values come from
      // the defaults.
      assertEquals("11.0", settings.getString("version"));
      assertEquals("JSON", settings.getString("AggregateFormat"));
      assertTrue(settings.getBoolean("BooleanAsBit", false));
    }
  }

  @Test
  void otherUrlsAreNotTaken() {
    // DriverManager raises SQLException when no registered driver accepts the URL, so this test
    // passes as long as the driver does not claim a non-facebook URL.
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:mysql://x"));
  }

  @Test
  void metadataNamesTheProductAndVersion() throws SQLException {
    try (Connection conn = DriverManager.getConnection("jdbc:facebook:OAuthAccessToken=abc;")) {
      DatabaseMetaData meta = conn.getMetaData();
      assertEquals("Facebook", meta.getDatabaseProductName());
      assertEquals("21.0.7930.0", meta.getDriverVersion());
      assertEquals(21, meta.getDriverMajorVersion());
    }
  }

  @Test
  void valuesAreCheckedAgainstTheirTypeAndAllowedValues() throws SQLException {
    try (Connection conn = DriverManager.getConnection(
        "jdbc:facebook:OAuthAccessToken=abc;initiateoauth=refresh;UseConnectionPooling=TRUE;Timeout= ;NoSuchProperty=x")) {
      ConnectionProperties3 s = conn.unwrap(ConnectionProperties3.class);
      assertEquals("REFRESH true 60 x", String.join(" ", s.getString("InitiateOAuth"), s.getString("UseConnectionPooling"),
          s.getString("Timeout"), s.getString("NoSuchProperty")));
    }
    // A non-number, a value outside the choices, a non-boolean and a name without '=' are each
    // refused with SQLState 08001; the third argument of assertEquals names the failing case.
    for (String bad : new String[] {"Timeout=abc", "InitiateOAuth=ALWAYS", "UseConnectionPooling=yes", "Timeout"}) {
      SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:facebook:" + bad));
      assertEquals("08001", e.getSQLState(), bad);
    }
  }
}
