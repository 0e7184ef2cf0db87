/*
 * Translates OData options into one SQL statement, runs it through a SqlCommand and emits the
 * rows. A query object is a small recursive-descent parser: toSql tokenizes $filter, and or, and,
 * unary and operand consume the tokens through position, while parameter numbers each literal in
 * the order its ? appears. Because numbering follows call order, key, filter and SET values must
 * be added in their SQL order. run reads pageSize and pageStart back after toSql to cut a page.
 */
package RenvaVio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OData request on a table script or procedure, handed to the SQL engine as one statement on
 * the connection. A read is a SELECT: $select (odata:select), the key of the path
 * (odata:navigation with odata:key), $filter, $orderby, $skip and $top, or COUNT(*) for $count
 * (odata:countonly); a write an INSERT, UPDATE or DELETE, an action an EXEC. Values go in as
 * parameters; timestamps come out in ISO 8601 form.
 */
final class ODataQuery {
  /**
   * Tokens are quoted strings with '' as an escaped quote, parentheses, optionally signed
   * decimals, and dotted identifiers; operators and keywords such as eq or not are matched as
   * identifiers too.
   */
  private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\\(|\\)|-?[0-9]+(?:\\.[0-9]+)?|[A-Za-z_][A-Za-z0-9_.]*)");
  private static final Map<String, String> OPERATORS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  static {
    OPERATORS.put("eq", "=");
    OPERATORS.put("ne", "<>");
    OPERATORS.put("gt", ">");
    OPERATORS.put("ge", ">=");
    OPERATORS.put("lt", "<");
    OPERATORS.put("le", "<=");
  }

  private final List<String> tokens = new ArrayList<String>();
  /**
   * Maps the 1-based parameter index to its value, sorted so the indexes come out in order.
   */
  private final Map<Integer, Object> parameters = new TreeMap<Integer, Object>();
  private int position;
  private int pageSize;
  private int pageStart;

  private ODataQuery() {
  }

  /**
   * Runs a table script (such as "Customers.rsd") or procedure ("Greet.rsb") for an OData request,
   * by its method: GET reads the rows (with odata:serverpagingsize, a page from odata:skiptoken on
   * and the link of the next in odata:nextlink); POST inserts the inputs and reads the new row (by
   * its key, as SCOPE_IDENTITY gives it) back with status 201; PUT, PATCH and MERGE update, DELETE
   * deletes the row of the path's key (204). A procedure runs with the inputs (EXEC); an "@info"
   * input gives the script's info rows. Each row goes to the handler.
   */
  static void run(StatementVisitor visitor, String path, ResultRow inputs, ResultHandler handler, PropertySet request) throws ActionException {
    ResourceManager scripts = ResourceManager.of(visitor);
    if (inputs.getValue("@info") != null) {
      for (ResultRow info : scripts.getMetadata(path)) {
        PropertySet row = new PropertySet();
        row.merge(info, true);
        handler.emit(visitor, row);
      }
      return;
    }
    String method = PlatformUtils.normalizeMethod(request.getValue("data:httpmethod"));
    // Only .rsd paths are tables; any other extension runs as a procedure.
    boolean table = PlatformUtils.equalsIgnoreCase(PlatformUtils.extensionOf(path), ".rsd");
    // The last four characters are dropped, so "Customers.rsd" names the table [Customers].
    String name = name(path.substring(0, path.length() - 4));
    ODataQuery query = new ODataQuery();
    String sql;
    if (table && method.equals("GET")) {
      sql = query.toSql(name, request);
    } else if (table && method.equals("DELETE")) {
      sql = "DELETE FROM " + name + query.where(request);
    } else {
      List<String> columns = new ArrayList<String>();
      List<String> values = new ArrayList<String>();
      List<String> set = new ArrayList<String>();
      for (String column : inputs.getNames()) {
        // The service's own inputs (odata:postdata, ...) are no columns.
        if (!column.contains(":")) {
          columns.add(name(column));
          values.add(query.parameter(inputs.getValue(column)));
          set.add(name(column) + " = ?");
        }
      }
      // For example, inputs Name=Bo and City=Oslo with POST give INSERT INTO [Customers] ([Name],
      // [City]) VALUES (?, ?); PUT with key 7 on key column Id gives UPDATE [Customers] SET [Name]
      // = ?, [City] = ? WHERE [Id] = ?, with the key as the third parameter.
      sql = !table ? "EXEC " + name + " " + String.join(", ", set)
          : method.equals("POST") ? "INSERT INTO " + name + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", values) + ")"
          : "UPDATE " + name + " SET " + String.join(", ", set) + query.where(request);
    }
    try {
      SqlCommand command = query.command(scripts, sql);
      Cursor rows = command.execute();
      // No result set means a write ran: the status is 204, unless a POST changed rows and the
      // identity is known, in which case it is 201 and the new row is read back.
      if (rows == null) {
        String key = method.equals("POST") && command.getUpdateCount() > 0 ? scripts.getScopeIdentity() : null;
        HostContext.getCurrent().getResponse().setStatus(key == null ? 204 : 201);
        if (key == null) {
          visitor.getContext().operationType = "null";
          return;
        }
        request.setValue("odata:itemquery", "true");
        request.setValue("odata:key", scripts.getKeyColumn(path));
        request.setValue("odata:navigation", "('" + key.replace("'", "''") + "')");
        // A fresh query is needed, or the insert's parameters would come before the key's.
        query = new ODataQuery();
        rows = query.command(scripts, query.toSql(name, request)).execute();
      }
      ColumnInfo[] columns = rows.getColumns();
      for (int n = 0; rows.next(); n++) {
        // toSql asked for one row beyond the page, so reaching it means a next page exists. With
        // page size 50 and skiptoken 100, the 51st row sets $skiptoken=150 in the link instead of
        // being emitted.
        if (query.pageSize > 0 && n == query.pageSize) {
          // Any earlier $skiptoken is cut from the link together with its separator, and a
          // trailing ? or & is dropped before the new one is added.
          String link = request.getValue("odata:link").replaceAll("([?&])\\$skiptoken=[^&]*&?", "$1").replaceAll("[?&]$", "");
          request.setValue("odata:nextlink", link + (link.contains("?") ? "&" : "?") + "$skiptoken=" + (query.pageStart + n));
          break;
        }
        PropertySet row = new PropertySet();
        for (int i = 0; i < columns.length; i++) {
          Object value = rows.getObject(i);
          // Timestamps become ISO 8601 local date-time text without a zone; other values use
          // toString, and null stays null.
          row.setValue(columns[i].getColumnName(), value instanceof java.sql.Timestamp
              ? ((java.sql.Timestamp)value).toLocalDateTime().format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)
              : value == null ? null : value.toString());
        }
        handler.emit(visitor, row);
      }
      rows.close();
    } catch (ActionException e) {
      throw e;
    } catch (Exception e) {
      throw new ActionException("dataservices", ExceptionText.getMessage(e), e);
    }
  }

  private SqlCommand command(ResourceManager scripts, String sql) throws Exception {
    SqlCommand command = new CommandFactory().create(scripts.getSchemaResolver().getSettings(), FacebookStatement.COMMAND_TEXT, sql);
    command.setParameters(parameters);
    return command;
  }

  private String toSql(String table, PropertySet request) throws ActionException {
    boolean count = PlatformUtils.isTruthy(request.getValue("odata:countonly"), false);
    StringBuilder sql = new StringBuilder("SELECT ");
    String select = request.getValue("odata:select");
    if (count) {
      // A count ignores $orderby, $top, $skip and paging, because none of them is added below when
      // count is set.
      sql.append("COUNT(*) AS [count]");
    } else if (PlatformUtils.isBlank(select) || select.trim().equals("*")) {
      sql.append("*");
    } else {
      sql.append(names(select.split(",")));
    }
    sql.append(" FROM ").append(table);
    // Key conditions are built before the filter, so their parameters take the lower indexes,
    // matching their place first in WHERE.
    List<String> conditions = keys(request);
    String filter = request.getValue("odata:filter");
    if (!PlatformUtils.isBlank(filter)) {
      Matcher m = TOKEN.matcher(filter);
      int end = 0;
      // Tokens must follow one another with only whitespace between them; the first character that
      // no pattern matches stops the loop, and the rest is rejected.
      while (m.find() && m.start() == end) {
        tokens.add(m.group(1));
        end = m.end();
      }
      if (!filter.substring(end).trim().isEmpty()) {
        throw invalid(filter);
      }
      // For example, "Age gt 30 and Name eq 'Bo''s' or Active eq true" gives [Age] > ? AND [Name]
      // = ? OR [Active] = ? with parameters 30, "Bo's" and true; tokens left over after a complete
      // expression make the filter invalid.
      String condition = or();
      if (position < tokens.size()) {
        throw invalid(filter);
      }
      conditions.add("(" + condition + ")");
    }
    if (!conditions.isEmpty()) {
      sql.append(" WHERE ").append(String.join(" AND ", conditions));
    }
    String orderBy = request.getValue("odata:orderby");
    if (!count && !PlatformUtils.isBlank(orderBy)) {
      List<String> items = new ArrayList<String>();
      for (String item : orderBy.split(",")) {
        String[] words = item.trim().split("\\s+");
        // Each item is a name with at most one more word, ASC or DESC in any case: "Name desc"
        // gives [Name] DESC.
        if (words.length > 2 || words.length == 2 && !words[1].matches("(?i)asc|desc")) {
          throw new ActionException("dataservices", "The $orderby option is not valid: " + orderBy);
        }
        items.add(name(words[0]) + (words.length == 2 ? " " + words[1].toUpperCase() : ""));
      }
      sql.append(" ORDER BY ").append(String.join(", ", items));
    }
    if (!count) {
      int top = rowCount(request, "top");
      int skip = rowCount(request, "skip");
      pageSize = PlatformUtils.parseInt(request.getValue("odata:serverpagingsize"), 0);
      if (pageSize > 0) {
        // A page, and one row more that tells whether a next page follows.
        pageStart = PlatformUtils.parseInt(request.getValue("odata:skiptoken"), 0);
        // With page size 50 at skiptoken 100: no $top gives LIMIT 51; $top=150 gives 50, so no
        // extra row is fetched and the link ends; $top=120 gives 20; and a $top below the
        // skiptoken gives 0.
        top = Math.max(0, top < 0 ? pageSize + 1 : Math.min(pageSize + 1, top - pageStart));
        // $skip adds to the page start, so the skiptoken counts rows from the first row after
        // $skip.
        skip = Math.max(skip, 0) + pageStart;
      }
      sql.append(top < 0 ? "" : " LIMIT " + top).append(skip < 0 ? "" : " OFFSET " + skip);
    }
    return sql.toString();
  }

  /** The conditions of the key in the path (odata:navigation, an unnamed key is odata:key's column). */
  private List<String> keys(PropertySet request) throws ActionException {
    List<String> conditions = new ArrayList<String>();
    PropertySet keys = new PropertySet();
    if (Values.matchesPattern(request.getValue("odata:navigation"), keys)) {
      for (String key : keys.getNames()) {
        // An unnamed key is stored as _defaultVALUE and uses the odata:key column, which run
        // relies on when it reads back an inserted row.
        conditions.add(name(key.equals("_defaultVALUE") ? request.getValue("odata:key") : key) + " = " + parameter(keys.getValue(key)));
      }
    }
    return conditions;
  }

  /** The WHERE clause of the path's key, which a write needs. */
  private String where(PropertySet request) throws ActionException {
    List<String> conditions = keys(request);
    // Refusing a write without a key keeps an UPDATE or DELETE from touching every row.
    if (conditions.isEmpty()) {
      throw new ActionException("dataservices", "The request must name the key of an entity.");
    }
    return " WHERE " + String.join(" AND ", conditions);
  }

  /** The value of $top or $skip, or -1 when the option is not given. */
  private static int rowCount(PropertySet request, String option) throws ActionException {
    String value = request.getValue("odata:" + option);
    if (PlatformUtils.isBlank(value)) {
      return -1;
    }
    // Only plain digits pass, so signs, inner spaces and decimals are rejected; a value too large
    // for int makes parseInt throw NumberFormatException.
    if (!value.trim().matches("[0-9]+")) {
      throw new ActionException("dataservices", "The $" + option + " option is not valid: " + value);
    }
    return Integer.parseInt(value.trim());
  }

  /** or: and ("or" and)* */
  private String or() throws ActionException {
    // OR binds loosest, so "a or b and c" parses as a OR (b AND c); it is written without extra
    // parentheses because SQL also binds AND tighter than OR.
    String left = and();
    while (accept("or")) {
      left = left + " OR " + and();
    }
    return left;
  }

  /** and: unary ("and" unary)* */
  private String and() throws ActionException {
    String left = unary();
    while (accept("and")) {
      left = left + " AND " + unary();
    }
    return left;
  }

  /** unary: "not" unary | "(" or ")" | operand operator operand */
  private String unary() throws ActionException {
    if (accept("not")) {
      return "NOT " + unary();
    }
    if (accept("(")) {
      String inner = or();
      expect(")");
      return "(" + inner + ")";
    }
    String left = operand();
    String op = OPERATORS.get(next());
    if (op == null) {
      throw invalid(String.join(" ", tokens));
    }
    // null is checked before the right operand, so "Name eq null" gives [Name] IS NULL; gt, lt and
    // the other operators with null are rejected.
    if (accept("null")) {
      if (!op.equals("=") && !op.equals("<>")) throw invalid(String.join(" ", tokens));
      return left + (op.equals("=") ? " IS NULL" : " IS NOT NULL");
    }
    return left + " " + op + " " + operand();
  }

  /** A property name, or a string, number or boolean literal (a parameter). */
  private String operand() throws ActionException {
    String token = next();
    if (token == null || token.equals("(") || token.equals(")")) {
      throw invalid(String.join(" ", tokens));
    }
    // The quotes are stripped and '' becomes ', and the text always goes in as a parameter, never
    // into the SQL itself.
    if (token.startsWith("'")) {
      return parameter(token.substring(1, token.length() - 1).replace("''", "'"));
    }
    if (Character.isDigit(token.charAt(0)) || token.startsWith("-")) {
      return parameter(new BigDecimal(token));
    }
    if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
      return parameter(Boolean.valueOf(token.toLowerCase()));
    }
    return name(token);
  }

  private String parameter(Object value) {
    // Indexes start at 1 and follow call order, which is the order of the returned ? marks.
    parameters.put(parameters.size() + 1, value);
    return "?";
  }

  private boolean accept(String word) {
    if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(word)) {
      position++;
      return true;
    }
    return false;
  }

  private void expect(String word) throws ActionException {
    if (!accept(word)) throw invalid(String.join(" ", tokens));
  }

  private String next() {
    return position < tokens.size() ? tokens.get(position++) : null;
  }

  private static String names(String[] names) throws ActionException {
    List<String> quoted = new ArrayList<String>();
    for (String n : names) {
      quoted.add(name(n.trim()));
    }
    return String.join(", ", quoted);
  }

  /** A column or table name in brackets. */
  private static String name(String name) throws ActionException {
    // A ] would end the bracketed name early, so names containing one are refused, and so are
    // blank names.
    if (PlatformUtils.isBlank(name) || name.contains("]")) {
      throw new ActionException("dataservices", "The name '" + name + "' is not valid.");
    }
    return "[" + name + "]";
  }

  private static ActionException invalid(String filter) {
    return new ActionException("dataservices", "The $filter expression is not supported: " + filter);
  }
}
