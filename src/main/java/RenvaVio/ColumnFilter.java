/*
 * Turns a statement into the parts of a Graph request. buildCriteria collects equality parameters
 * and WHERE comparisons into "column[operator]" keys, and refreshes the IN-list values that
 * getValues reads later. buildFieldList builds the fields parameter from the columns' select
 * names. getValues depends on buildCriteria having run for the same statement, since the lists are
 * replaced on each call. The enabled flag is only stored here.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement as a Graph request sees it (AbstractGraphConnector's alias map): its WHERE
 * conditions as "column[operator]" keys, the values of each column it lists with IN, the Graph
 * fields of the table's columns, and whether enhanced SQL (LIMIT sent on to the Graph API) is on.
 */
public class ColumnFilter {
  private boolean enabled = true;
  /**
   * Keys are lower-case column names; as a Hashtable, it takes no null keys or values.
   */
  private final Map<String, List<String>> values = new Hashtable<String, List<String>>();

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The conditions of the statement: each "column op value" among the top-level ANDs of its WHERE,
   * as "column[op]" (the column in lower case, as "createdtime[>=]") to the value, and the
   * statement's values (the WHERE equalities the SQL layer hands on) as "name[=]". The values of
   * IN lists are kept for getValues.
   */
  public Hashtable<String, String> buildCriteria(RequestNode statement, Hashtable parameters, ColumnMap columns, boolean all) {
    Hashtable<String, String> criteria = new Hashtable<String, String>();
    if (parameters != null) {
      for (Object name : parameters.keySet()) {
        // A parameter with a null value, or one that names no column of the table, is left out;
        // CreatedTime = 5 gives "createdtime[=]" mapped to "5".
        if (parameters.get(name) != null && columns.hasColumn(String.valueOf(name))) {
          criteria.put(String.valueOf(name).toLowerCase() + "[=]", String.valueOf(parameters.get(name)));
        }
      }
    }
    // Lists from a previous statement are dropped before the new WHERE is read; a null statement
    // passes a null WHERE on.
    values.clear();
    ColumnTypes.collectComparisons(statement == null ? null : statement.getWhere(), criteria, values);
    return criteria;
  }

  /**
   * The Graph fields parameter of the table's columns: each other:selectname once, in column order,
   * where the names "a-b" and "a-c" become the one field a{b,c} (which then also stands for a).
   */
  public String buildFieldList(RequestNode statement, ColumnMap columns, Hashtable<String, String> criteria, List<ResultRow> metadata) {
    Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    for (int i = 0; i < columns.getColumnCount(); i++) {
      String name = columns.getAttribute(i, "other:selectname");
      // Columns with no select name are not requested.
      if (PlatformUtils.isEmpty(name)) {
        continue;
      }
      int dash = name.indexOf('-');
      // The part before the first dash names the field and the rest a subfield. So id, owner-name,
      // owner-id and owner-name give id,owner{name,id}: a repeated subfield is kept once, and a
      // name with no dash merges into its field.
      List<String> sub = fields.computeIfAbsent(dash < 0 ? name : name.substring(0, dash), k -> new ArrayList<String>());
      if (dash >= 0 && !sub.contains(name.substring(dash + 1))) {
        sub.add(name.substring(dash + 1));
      }
    }
    StringBuilder list = new StringBuilder();
    for (Map.Entry<String, List<String>> field : fields.entrySet()) {
      // A comma goes before every field but the first.
      list.append(list.length() > 0 ? "," : "").append(field.getKey());
      if (!field.getValue().isEmpty()) {
        list.append('{').append(String.join(",", field.getValue())).append('}');
      }
    }
    return list.toString();
  }

  /** The values the statement's WHERE gives a column with IN (lower case name), or none. */
  public List<String> getValues(String column) {
    List<String> list = values.get(column.toLowerCase());
    // The stored list itself is returned, so changes the caller makes show in later calls; an
    // unknown column gives a new empty list.
    return list == null ? new ArrayList<String>() : list;
  }

  /**
   * The request parameters that ad-insight columns ask for ("breakdowns", "action_breakdowns"):
   * none, as no table script declares such columns.
   */
  public Hashtable<String, List<String>> getInternalParams(RequestNode statement, ColumnMap columns) {
    return new Hashtable<String, List<String>>();
  }

  /** The URL parameters that ad-insight columns add: none, as no table script declares such columns. */
  public String buildUrlParameters(RequestNode statement, ColumnMap columns) {
    return "";
  }

  /** The filtering parameter of ad-insight conditions: none, as no table script declares such columns. */
  public String buildFilterString(RequestNode statement, Hashtable parameters, ColumnMap columns) {
    return "";
  }
}
