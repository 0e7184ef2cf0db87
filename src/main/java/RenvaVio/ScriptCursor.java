/*
 * Wraps the output of a script as a Cursor: rows come either from a paged AbstractResultSet or
 * from an iterator over a list, and next keeps the current row that getObject reads. Each value is
 * looked up by its column's name and converted from text by the column's JDBC type; the static
 * helpers derive those columns, types and sizes from the script's info rows.
 */
package RenvaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows a script pushed, as a cursor of the columns its rsb:info declares: each value is read
 * by column name and typed by the column's xs:type.
 */
class ScriptCursor implements Cursor {
  private final ColumnInfo[] columns;
  private final AbstractResultSet pages;
  private final Iterator<ResultRow> rows;
  /**
   * The current row; null before the first next and after the last, which makes getObject give
   * null.
   */
  private ResultRow row;

  /** The rows of a paged table result. */
  ScriptCursor(ColumnInfo[] columns, AbstractResultSet pages) {
    this.columns = columns;
    this.pages = pages;
    this.rows = null;
  }

  /** Rows already read. */
  ScriptCursor(ColumnInfo[] columns, List<ResultRow> rows) {
    this.columns = columns;
    this.pages = null;
    this.rows = rows.iterator();
  }

  /**
   * The columns of a script (of the table they name): its info elements of a kind ("attr" for a
   * table, "output" for a procedure), or, when it declares none, the attribute names of its first
   * row as text columns.
   */
  static ColumnInfo[] getColumns(List<ResultRow> info, String element, List<ResultRow> rows, String table) {
    List<ColumnInfo> list = new ArrayList<ColumnInfo>();
    for (ResultRow column : info) {
      if (element.equals(column.getValue("@element")) && column.getValue("name") != null) {
        list.add(new ColumnInfo(table, column));
      }
    }
    // Example: with no attr elements and a first row holding id and name, the cursor gets two
    // VARCHAR columns of size 2000; with no rows either, it has no columns at all.
    if (list.isEmpty() && rows != null && !rows.isEmpty()) {
      for (String name : rows.get(0).getNames()) {
        list.add(new ColumnInfo(name, Types.VARCHAR, getDefaultSize(Types.VARCHAR)));
      }
    }
    return list.toArray(new ColumnInfo[0]);
  }

  /** The JDBC type of an xs:type; text for an unknown or missing one. */
  static int getSqlType(String xsType) {
    // Matched after lower-casing, so "DateTime" gives TIMESTAMP.
    switch (xsType == null ? "string" : xsType.toLowerCase()) {
      case "int":
      case "integer":
        return Types.INTEGER;
      case "long":
        return Types.BIGINT;
      case "boolean":
      case "bool":
        return Types.BOOLEAN;
      case "double":
        return Types.DOUBLE;
      case "date":
        return Types.DATE;
      case "datetime":
        return Types.TIMESTAMP;
      default:
        return Types.VARCHAR;
    }
  }

  /** The size of a column element: its columnsize, else (none or empty) the default of its type. */
  static int getSize(ResultRow column) {
    String size = column.getValue("columnsize");
    // The trimmed columnsize must be an integer, else parseInt throws; with no columnsize,
    // xs:type="long" gives 19.
    return !PlatformUtils.isEmpty(size) ? Integer.parseInt(size.trim()) : getDefaultSize(getSqlType(column.getValue("xs:type")));
  }

  static int getDefaultSize(int type) {
    switch (type) {
      case Types.INTEGER:
        return 10;
      case Types.BIGINT:
        return 19;
      case Types.BOOLEAN:
        return 1;
      case Types.DOUBLE:
        return 15;
      case Types.DATE:
        return 10;
      case Types.TIMESTAMP:
        return 23;
      default:
        return 2000;
    }
  }

  /** A text value as the Java value of a JDBC type; null for an empty value of a type other than text. */
  static Object toValue(String value, int type) throws ActionException {
    if (value == null || (value.isEmpty() && type != Types.VARCHAR)) {
      return null;
    }
    try {
      switch (type) {
        case Types.INTEGER:
          return Integer.valueOf(value.trim());
        case Types.BIGINT:
          return Long.valueOf(value.trim());
        case Types.BOOLEAN:
          // Only "true" in any case or "1" gives true; any other text, such as "yes", gives false.
          return Boolean.valueOf("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
        case Types.DOUBLE:
          return Double.valueOf(value.trim());
        case Types.DATE:
          return java.sql.Date.valueOf(ToDateFormatter.parse(value, null).toLocalDate());
        case Types.TIMESTAMP:
          return java.sql.Timestamp.valueOf(ToDateFormatter.parse(value, null));
        default:
          return value;
      }
    }
    catch (IllegalArgumentException e) {
      // IllegalArgumentException also covers NumberFormatException and the valueOf methods of
      // java.sql.Date and Timestamp, so a bad number or date becomes an ActionException with an
      // empty code.
      throw new ActionException("", "The value '" + value + "' is not of the column's type: " + ExceptionText.getMessage(e), e);
    }
  }

  @Override
  public boolean next() throws Exception {
    row = pages != null ? pages.next() : rows.hasNext() ? rows.next() : null;
    return row != null;
  }

  @Override
  public Object getObject(int n) throws Exception {
    // n is zero-based; an index outside the columns or no current row gives null instead of an
    // exception.
    return n < 0 || n >= columns.length || row == null ? null : toValue(row.getValue(columns[n].getColumnName()), columns[n].getDataType());
  }

  @Override
  public ColumnInfo[] getColumns() {
    return columns;
  }

  @Override
  public void close() throws Exception {
    // A cursor over a list holds nothing to release.
    if (pages != null) {
      pages.close();
    }
  }
}
