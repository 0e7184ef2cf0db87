/*
 * Reads a table's columns from its rsd script through the connection's ResourceManager. It also
 * pulls simple values out of a statement: column-operator-value pairs from a WHERE clause's
 * top-level ANDs, and the value an assignment gives a column. getCriteriaValue builds a map with
 * collectComparisons and looks up the "column[=]" key in it.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The columns of a table as its script declares them, and the values a statement gives them.
 */
final class ColumnTypes {
  private ColumnTypes() {
  }

  /** The columns the rsb:info of table.rsd declares; none when the connection has no such script. */
  public static ColumnInfo[] getColumns(ConnectionProperties3 connection, String catalog, String schema, String table) throws ActionException {
    // A connection without a ResourceManager, or a table without a script, gives an empty info
    // list, and so no columns.
    List<ResultRow> info = connection.getResourceManager() == null ? null : connection.getResourceManager().getMetadata(table + ".rsd");
    return ScriptCursor.getColumns(info == null ? new ArrayList<ResultRow>() : info, "attr", null, table);
  }

  /** The value a WHERE gives a column with = (among its top-level ANDs), or null. */
  public static String getCriteriaValue(SearchCondition where, String column) {
    Map<String, String> criteria = new java.util.HashMap<String, String>();
    collectComparisons(where, criteria, null);
    // WHERE Id = 5 AND x > 3 gives the map {id[=]: "5", x[>]: "3"}, so the column "ID" finds "5".
    // A comparison under an OR is never collected.
    return criteria.get(column.toLowerCase() + "[=]");
  }

  /**
   * Puts each column-operator-value comparison among the top-level ANDs of a condition into the
   * map, as "column[operator]" (the column in lower case) to the value's text, and the values of
   * each column IN (...) into lists (when lists is given).
   */
  static void collectComparisons(Expression where, Map<String, String> criteria, Map<String, List<String>> lists) {
    // Only AND nodes are descended. OR, NOT and any other condition end the walk, so their
    // comparisons are ignored.
    if (where instanceof LogicalCondition && ((LogicalCondition)where).getOperator() == LogicalOperator.And) {
      collectComparisons(((LogicalCondition)where).getLeft(), criteria, lists);
      collectComparisons(((LogicalCondition)where).getRight(), criteria, lists);
    }
    else if (where instanceof ComparisonCondition) {
      ComparisonCondition c = (ComparisonCondition)where;
      Expression l = c.getLeft(), r = c.getRight();
      String op = c.getOperator();
      if (l instanceof Literal && r instanceof ColumnReference) {
        Expression t = l;
        l = r;
        r = t;
        // When the literal is on the left, the sides are swapped and the operator is mirrored
        // through a # placeholder: 5 < x becomes x > 5, and <= becomes >=.
        op = op.replace('<', '#').replace('>', '<').replace('#', '>');
      }
      // A comparison with no column on either side, or a column on both sides with no literal, is
      // skipped.
      if (!(l instanceof ColumnReference)) {
        return;
      }
      String column = ((ColumnReference)l).getName().toLowerCase();
      if (r instanceof Literal && r.getValue().toObject() != null) {
        // A null literal is skipped. A later comparison with the same column and operator replaces
        // the earlier value.
        criteria.put(column + "[" + op + "]", String.valueOf(r.getValue().toObject()));
      }
      else if (r instanceof ExpressionList && "IN".equals(op) && lists != null) {
        List<String> values = new ArrayList<String>();
        for (Expression e : ((ExpressionList)r).getItems()) {
          if (e instanceof Literal && e.getValue().toObject() != null) {
            values.add(String.valueOf(e.getValue().toObject()));
          }
        }
        // Null literals in the list are left out. A second IN on the same column replaces the
        // first list.
        lists.put(column, values);
      }
    }
  }

  /**
   * The size attributes of a column of a type for a script's attr element: columnsize, precision and
   * scale, each with a blank before it.
   */
  public static String formatSizeAttributes(int type, int size, int precision, int scale) {
    // A size of 255 with precision 0 and scale 0 gives  columnsize="255" precision="0" scale="0",
    // with a leading blank so the text can be appended after the name.
    return " columnsize=\"" + size + "\" precision=\"" + precision + "\" scale=\"" + scale + "\"";
  }

  /**
   * A parameter of a table's definition (its rsb:info, as ResourceManager.getMetadata gives it): the
   * info element's attribute of that name, or null.
   */
  public static String getParam(List<ResultRow> info, String name) {
    // The info element is the first row; a null or empty list gives null.
    return info == null || info.isEmpty() ? null : info.get(0).getValue(name);
  }

  /** The value a statement writes to a column (case ignored), or null. */
  public static String findValue(ColumnAssignment[] elements, String column) {
    // The first assignment whose column matches, ignoring case, supplies the value.
    for (ColumnAssignment e : elements) {
      if (e.getColumn().equalsIgnoreCase(column)) {
        return e.getValue().getValue().asString((String)null);
      }
    }
    return null;
  }
}
