/*
 * Copies people.rsd and greet.rsb from the test resources into a fresh temporary folder and
 * connects with Location pointing there. The scripts are then reached through plain JDBC: a table
 * with WHERE and typed columns, a procedure with a named input, and a DELETE the script refuses. A
 * second test uses the system scripts the driver bundles: sys_indexes, ClearMetadataCache and
 * ActivateLicense.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tables and procedures that are scripts, as a JDBC user reaches them. */
class ScriptTablesTest {
  @TempDir
  Path location;

  private Connection connect() throws Exception {
    for (String name : new String[] { "people.rsd", "greet.rsb" }) {
      // Files.copy without options fails if the target exists. Each test gets its own temporary
      // folder, so connect runs once per test.
      Files.copy(ScriptTablesTest.class.getResourceAsStream("/scripts/" + name), location.resolve(name));
    }
    return DriverManager.getConnection("jdbc:facebook:Location=" + location + ";");
  }

  @Test
  void aLocationTableGivesItsRowsWithTheDeclaredTypes() throws Exception {
    try (Connection c = connect(); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT * FROM people WHERE Name = 'Ann'");
      ResultSetMetaData md = rs.getMetaData();
      // Column names and their JDBC types come from the table script's declarations: VARCHAR,
      // INTEGER and DATE.
      assertEquals("Name,Age,Joined", md.getColumnName(1) + "," + md.getColumnName(2) + "," + md.getColumnName(3));
      assertEquals(Types.VARCHAR + "," + Types.INTEGER + "," + Types.DATE, md.getColumnType(1) + "," + md.getColumnType(2) + "," + md.getColumnType(3));
      assertTrue(rs.next());
      // getObject gives typed values, an Integer and a java.sql.Date, not text.
      assertEquals(31, rs.getObject(2));
      assertEquals(java.sql.Date.valueOf("2020-01-05"), rs.getObject(3));
      assertFalse(rs.next());
      // Without the WHERE clause all three rows come back.
      rs = st.executeQuery("SELECT * FROM people");
      int rows = 0;
      while (rs.next()) {
        rows++;
      }
      assertEquals(3, rows);
      assertEquals("Hello, Bo!", first(st.executeQuery("EXEC greet Name='Bo'")));
      // The refusal arrives as an SQLException with error code 300 and the script's own message.
      SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM people WHERE Name = 'Ann'"));
      assertEquals(300, e.getErrorCode());
      assertEquals("People cannot be deleted.", e.getMessage());
    }
  }

  @Test
  void theCoreOperationsOfTheBundledSystemScripts() throws Exception {
    try (Connection c = connect(); Statement st = c.createStatement()) {
      // sys_indexes reports a single column for Posts, ID, marked as primary.
      ResultSet rs = st.executeQuery("SELECT ColumnName, IsPrimary FROM sys_indexes WHERE TableName='Posts'");
      assertTrue(rs.next());
      assertEquals("ID", rs.getString(1));
      assertTrue(rs.getBoolean(2));
      assertFalse(rs.next());
      // ClearMetadataCache returns an empty result.
      assertFalse(st.executeQuery("EXEC ClearMetadataCache").next());
      SQLException e = assertThrows(SQLException.class, () -> st.execute("EXEC ActivateLicense ProductKey='x', FileLocation='y'"));
      // Only the start of the message is checked; the assertion message prints the full text if
      // the check fails.
      assertTrue(e.getMessage().startsWith("The license request was refused."), e.getMessage());
    }
  }

  /**
   * Requires at least one row and reads its first column.
   */
  private static String first(ResultSet rs) throws SQLException {
    assertTrue(rs.next());
    return rs.getString(1);
  }
}
