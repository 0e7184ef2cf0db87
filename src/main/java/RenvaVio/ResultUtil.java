/*
 * Builds mutable PropertySet-backed result rows, either empty or copied from another row, and
 * turns a Vector into a typed row list.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ResultUtil {
  public static ResultRow emptyRow() {
    PropertySet row = new PropertySet();
    RequestLogEntry tuple = new RequestLogEntry(row);
    tuple.setMutable(true);
    return tuple;
  }

  public static ResultRow copyRow(ResultRow src) throws ActionException {
    PropertySet row = new PropertySet();
    // src must be a RequestLogEntry, or the cast throws ClassCastException.
    row.merge(((RequestLogEntry)src).getProperties(),true);
    RequestLogEntry tuple = new RequestLogEntry(row);
    tuple.setMutable(true);
    return tuple;
  }

  public static List<ResultRow> toList(Vector vec) {
    List<ResultRow> list = new ArrayList<ResultRow>();
    for (int i = 0; i < vec.size(); i++) {
      list.add((ResultRow)vec.get(i));
    }
    return list;
  }
}
