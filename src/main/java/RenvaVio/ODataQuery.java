package RenvaVio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OData read of a table script, handed to the SQL engine as one SELECT on the connection:
 * $select (odata:select), the key of the path (odata:navigation with odata:key), $filter,
 * $orderby, $skip and $top, or COUNT(*) for $count (odata:countonly). Values go in as parameters;
 * timestamps come out in ISO 8601 form.
 */
final class ODataQuery {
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
  private final Map<Integer, Object> parameters = new TreeMap<Integer, Object>();
  private int position;

  private ODataQuery() {
  }

  /** Reads the rows of a table script (such as "Customers.rsd") for a GET request; each row goes to the handler. */
  static void run(StatementVisitor visitor, String path, ResultHandler handler, PropertySet request) throws ActionException {
    if (!PlatformUtils.equalsIgnoreCase(PlatformUtils.extensionOf(path), ".rsd")
        || !PlatformUtils.normalizeMethod(request.getValue("data:httpmethod")).equals("GET")) {
      throw new ActionException("dataservices", "Only reading tables (GET) is supported.");
    }
    ODataQuery query = new ODataQuery();
    String sql = query.toSql(path.substring(0, path.length() - 4), request);
    ResourceManager scripts = ResourceManager.of(visitor);
    try {
      SqlCommand command = new CommandFactory().create(scripts.getSchemaResolver().getSettings(), 1, sql);
      command.setParameters(query.parameters);
      Cursor rows = command.execute();
      ColumnInfo[] columns = rows.getColumns();
      while (rows.next()) {
        PropertySet row = new PropertySet();
        for (int i = 0; i < columns.length; i++) {
          Object value = rows.getObject(i);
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

  private String toSql(String table, PropertySet request) throws ActionException {
    boolean count = PlatformUtils.isTruthy(request.getValue("odata:countonly"), false);
    StringBuilder sql = new StringBuilder("SELECT ");
    String select = request.getValue("odata:select");
    if (count) {
      sql.append("COUNT(*) AS [count]");
    } else if (PlatformUtils.isBlank(select) || select.trim().equals("*")) {
      sql.append("*");
    } else {
      sql.append(names(select.split(",")));
    }
    sql.append(" FROM ").append(name(table));
    List<String> conditions = new ArrayList<String>();
    PropertySet keys = new PropertySet();
    if (Values.matchesPattern(request.getValue("odata:navigation"), keys)) {
      for (String key : keys.getNames()) {
        conditions.add(name(key.equals("_defaultVALUE") ? request.getValue("odata:key") : key) + " = " + parameter(keys.getValue(key)));
      }
    }
    String filter = request.getValue("odata:filter");
    if (!PlatformUtils.isBlank(filter)) {
      Matcher m = TOKEN.matcher(filter);
      int end = 0;
      while (m.find() && m.start() == end) {
        tokens.add(m.group(1));
        end = m.end();
      }
      if (!filter.substring(end).trim().isEmpty()) {
        throw invalid(filter);
      }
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
        if (words.length > 2 || words.length == 2 && !words[1].matches("(?i)asc|desc")) {
          throw new ActionException("dataservices", "The $orderby option is not valid: " + orderBy);
        }
        items.add(name(words[0]) + (words.length == 2 ? " " + words[1].toUpperCase() : ""));
      }
      sql.append(" ORDER BY ").append(String.join(", ", items));
    }
    if (!count) {
      sql.append(rowCount(request, "top", " LIMIT ")).append(rowCount(request, "skip", " OFFSET "));
    }
    return sql.toString();
  }

  /** The clause of $top or $skip, or "" when the option is not given. */
  private static String rowCount(PropertySet request, String option, String clause) throws ActionException {
    String value = request.getValue("odata:" + option);
    if (PlatformUtils.isBlank(value)) {
      return "";
    }
    if (!value.trim().matches("[0-9]+")) {
      throw new ActionException("dataservices", "The $" + option + " option is not valid: " + value);
    }
    return clause + value.trim();
  }

  /** or: and ("or" and)* */
  private String or() throws ActionException {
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
    if (PlatformUtils.isBlank(name) || name.contains("]")) {
      throw new ActionException("dataservices", "The name '" + name + "' is not valid.");
    }
    return "[" + name + "]";
  }

  private static ActionException invalid(String filter) {
    return new ActionException("dataservices", "The $filter expression is not supported: " + filter);
  }
}
