/*
 * Checks the system tables sys_tables, sys_columns and sys_keycolumns, and the JDBC
 * DatabaseMetaData built on them, against the bundled tables and the scripts copied into a fresh
 * folder. connect copies people.rsd and dumptable.rsb into the temp folder and opens a connection
 * whose Location is that folder. The column and names helpers turn a result or its metadata into
 * plain strings for the assertions.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The system tables that describe the tables, and the JDBC metadata read from them. */
class SystemTablesTest {
  /**
   * JUnit makes a new folder for each test, so the copies made by connect always land in an empty
   * place.
   */
  @TempDir
  Path location;

  private Connection connect(String more) throws Exception {
    for (String name : new String[] { "people.rsd", "dumptable.rsb" }) {
      // Files.copy without options fails if the file already exists, so connect can be called only
      // once per test.
      Files.copy(SystemTablesTest.class.getResourceAsStream("/scripts/" + name), location.resolve(name));
    }
    return DriverManager.getConnection("jdbc:facebook:Location=" + location + ";" + more);
  }

  @Test
  void sysTablesListTheBundledTablesAndThoseOfTheLocationFolder() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      List<String> tables = column(st.executeQuery("SELECT TableName FROM sys_tables"), 1);
      assertTrue(tables.containsAll(List.of("Posts", "Comments", "Pages", "People")), tables.toString());
      // System tables are listed with the table type SYSTEM TABLE.
      assertEquals(List.of("SYSTEM TABLE"), column(st.executeQuery("SELECT TableType FROM sys_tables WHERE TableName = 'sys_indexes'"), 1));
    }
  }

  @Test
  void sysColumnsGiveEachColumnOfATableWithItsType() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT ColumnName, DataTypeName FROM sys_columns WHERE TableName='Posts'");
      List<String> columns = new ArrayList<String>();
      while (rs.next()) {
        columns.add(rs.getString(1) + " " + rs.getString(2));
      }
      assertEquals("ID VARCHAR", columns.get(0));
      assertTrue(columns.containsAll(List.of("CommentsCount INTEGER", "CreatedTime TIMESTAMP")), columns.toString());
      rs = st.executeQuery("SELECT DataType, ColumnSize, Ordinal, IsNullable FROM sys_columns WHERE TableName='People' AND ColumnName='Name'");
      assertTrue(rs.next());
      // Types.VARCHAR is 12 and Name has size 50. Ordinal is 0-based here, so the first column has
      // 0.
      assertEquals(Types.VARCHAR + " 50 0 true", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getBoolean(4));
    }
  }

  @Test
  void sysKeyColumnsShowTheKeyAndTheColumnsThatReferToOtherTables() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("SELECT * FROM sys_keycolumns WHERE TableName='Posts'");
      // sys_keycolumns has 12 columns.
      assertEquals(12, rs.getMetaData().getColumnCount());
      assertTrue(rs.next());
      assertEquals("Posts ID true false", rs.getString("TableName") + " " + rs.getString("ColumnName") + " " + rs.getBoolean("IsKey") + " "
          + rs.getBoolean("IsForeignKey"));
      assertTrue(rs.next());
      // The second row is a foreign key: FromId refers to the Id column of Users in the driver's
      // catalog.
      assertEquals("FromId Facebook Users Id", rs.getString("ColumnName") + " " + rs.getString("ReferencedCatalogName") + " "
          + rs.getString("ReferencedTableName") + " " + rs.getString("ReferencedColumnName"));
    }
  }

  @Test
  void sysKeyColumnsFilterByKindAndColumnNameAndGiveNoRowsForSystemTablesOrUnknownNames() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // IsKey is compared with the text 'true'.
      assertEquals(List.of("ID"), column(st.executeQuery("SELECT ColumnName FROM sys_keycolumns WHERE TableName='Posts' AND IsKey='true'"), 1));
      // 'from%' matches FromId and FromName, so LIKE ignores case here.
      assertEquals(List.of("FromId", "FromName"),
          column(st.executeQuery("SELECT ColumnName FROM sys_keycolumns WHERE TableName='Posts' AND ColumnName LIKE 'from%'"), 1));
      PreparedStatement keys = c.prepareStatement("SELECT * FROM sys_keycolumns WHERE TableName = ?");
      for (String table : new String[] { "sys_tables", "sys_indexes", "Nope" }) {
        keys.setString(1, table);
        // System tables and unknown names give an empty result, not an error.
        assertFalse(keys.executeQuery().next(), table);
      }
      assertFalse(st.executeQuery("SELECT * FROM sys_columns WHERE TableName='Nope'").next());
    }
  }

  @Test
  void databaseMetaDataListsTablesColumnsAndKeysInTheColumnsJdbcDefines() throws Exception {
    try (Connection c = connect("")) {
      DatabaseMetaData md = c.getMetaData();
      // The "P%" name pattern with null types returns tables of every type.
      ResultSet rs = md.getTables(null, null, "P%", null);
      assertEquals("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION",
          names(rs.getMetaData()));
      List<String> tables = column(rs, 3);
      assertTrue(tables.containsAll(List.of("Pages", "People", "Posts")) && tables.stream().allMatch(t -> t.startsWith("P")), tables.toString());
      assertTrue(column(md.getTables(null, null, null, new String[] { "SYSTEM TABLE" }), 3).stream().allMatch(t -> t.toLowerCase().startsWith("sys_")));

      rs = md.getColumns(null, null, "People", "%");
      assertEquals("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,"
          + "NUM_PREC_RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,"
          + "SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", names(rs.getMetaData()));
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(5));
      // The second column of People is Age. ORDINAL_POSITION is 1-based and gives 2, while
      // sys_columns numbers the same column 1.
      assertTrue(rs.next() && rs.next());
      // DATA_TYPE 4 is Types.INTEGER.
      assertEquals("Age 4 INTEGER 2 The person's age.", rs.getString("COLUMN_NAME") + " " + rs.getInt("DATA_TYPE") + " "
          + rs.getString("TYPE_NAME") + " " + rs.getInt("ORDINAL_POSITION") + " " + rs.getString("REMARKS"));
      // A null column pattern for an unknown table gives no rows.
      assertFalse(md.getColumns(null, null, "Nope", null).next());

      rs = md.getPrimaryKeys(null, null, "Posts");
      assertEquals("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", names(rs.getMetaData()));
      assertTrue(rs.next());
      assertEquals("Facebook Posts ID 1", rs.getString(1) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getShort(5));
      assertFalse(rs.next());

      Statement st = c.createStatement();
      // setMaxRows(2) caps the result at two rows, though sys_tables holds more.
      st.setMaxRows(2);
      assertEquals(2, column(st.executeQuery("SELECT TableName FROM sys_tables"), 1).size());
    }
  }

  @Test
  void databaseMetaDataNumbersKeysInDeclaredOrderAndListsCatalogsSchemasAndTableTypes() throws Exception {
    // The script is written before connecting, so the new connection finds the Lines table with
    // its two key attributes.
    Files.writeString(location.resolve("Lines.rsd"), "<rsb:script><rsb:info title=\"Lines\"><attr name=\"OrderId\" xs:type=\"int\" key=\"true\"/>"
        + "<attr name=\"Line\" xs:type=\"int\" key=\"true\"/></rsb:info></rsb:script>");
    try (Connection c = connect("")) {
      DatabaseMetaData md = c.getMetaData();
      assertEquals(List.of("OrderId", "Line"), column(md.getPrimaryKeys(null, null, "Lines"), 4));
      // KEY_SEQ numbers the keys 1 and 2 in the order the attributes are declared.
      assertEquals(List.of("1", "2"), column(md.getPrimaryKeys(null, null, "Lines"), 5));
      assertEquals(List.of("Facebook"), column(md.getCatalogs(), 1));
      assertEquals("TABLE_SCHEM,TABLE_CATALOG", names(md.getSchemas().getMetaData()));
      assertEquals(List.of("Facebook"), column(md.getSchemas("Facebook", "F%"), 2));
      // Both table types come back in sorted order.
      assertEquals(List.of("SYSTEM TABLE", "TABLE"), column(md.getTableTypes(), 1));
    }
  }

  @Test
  void aScriptDumpsATableWithItsColumnsThroughDaemonSysOperation() throws Exception {
    // The dumptable script runs with UseICoreConnectionInProvider=true.
    try (Connection c = connect("UseICoreConnectionInProvider=true;"); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("EXEC dumptable schema='Facebook', table='people'");
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
        // Rows flagged @isschema describe a column. Every other row holds a data row of people.
        rows.add("true".equals(rs.getString("@isschema")) ? rs.getString("Ordinal") + " " + rs.getString("ColumnName") + " "
            + rs.getString("IsKey") + " " + rs.getString("SystemDataType") : rs.getString("Name") + " " + rs.getString("Age"));
      }
      // The three schema rows, with 0-based Ordinal values, come before the data rows.
      assertEquals(List.of("0 Name true VARCHAR", "1 Age false INTEGER", "2 Joined false DATE", "Ann 31", "Bo 42", "Cy 27"), rows);
    }
  }

  /**
   * Reads every remaining row of the result set but leaves it open.
   */
  private static List<String> column(ResultSet rs, int column) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(column));
    }
    return values;
  }

  private static String names(ResultSetMetaData md) throws SQLException {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= md.getColumnCount(); i++) {
      sb.append(i > 1 ? "," : "").append(md.getColumnName(i));
    }
    return sb.toString();
  }
}
