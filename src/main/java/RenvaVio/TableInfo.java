/*
 * Holds what a script describes about itself as plain public fields that other code fills in;
 * columns keeps the attr entries in the order they were added, and params holds the inputs.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * What a script's rsb:info tells of it (filled by the rsbGetInfo operation): its name, description
 * and type, its columns (attr) and its parameters (input).
 */
public class TableInfo {
  public String name;
  public String database;
  public String methods;
  public String description;
  public String typeName;
  public String containerName;
  public final List<Column> columns = new ArrayList<Column>();
  public final Vector<ParamInfo> params = new Vector<ParamInfo>();

  /** A column (attr) of a script, with its rsb:info attributes as text. */
  public static class Column {
    public String name;
    public String label;
    public String description;
    public String dataType;
    public String size;
    public String isKey;
    public String nullable;
    public String relationships;
  }

  /** The column of a name, or null. */
  public Column getColumn(String name, boolean ignoreCase) {
    for (Column column : columns) {
      if (ignoreCase ? column.name.equalsIgnoreCase(name) : column.name.equals(name)) {
        return column;
      }
    }
    return null;
  }
}
