/*
 * Static helpers that move values between the text forms scripts use: escaping for XML, taking
 * request paths apart, and loading JSON bodies into item attributes. None of them keep state, so
 * each call stands alone.
 */
package RenvaVio;

/**
 * Turns values into script text.
 */
public final class Values {
  private Values() {
  }

  /** Turns an option of a writer on. */
  public static void applyOption(String option, ResultRow options) {
    options.setValue(option, "true");
  }

  /** Text escaped for XML content and attribute values. */
  public static String encode(String text) {
    // The ampersand is replaced first; doing it later would escape the entities just made a second
    // time, turning "<" into "&amp;lt;".
    return PlatformUtils.nullToEmpty(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }

  /** The last segment of a path: "/Customers/$metadata" gives "$metadata". */
  public static String getTrailer(String path) {
    String p = PlatformUtils.nullToEmpty(path);
    // Trailing slashes are removed first, so "/Customers/" gives "Customers"; a path with no slash
    // comes back whole.
    while (p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p.substring(p.lastIndexOf('/') + 1);
  }

  /**
   * Reads the key predicate of a path's first segment into the keys: "/Customers('John')/Name"
   * gives _defaultVALUE=John, "/Orders(Id=5,Line=2)" gives Id=5 and Line=2 (quotes dropped, ''
   * read as '). False when the segment has none.
   */
  public static boolean matchesPattern(String path, PropertySet keys) {
    // Leading slashes are dropped so the scan starts on the first segment; a slash seen before any
    // "(" means that segment has no predicate.
    String p = PlatformUtils.nullToEmpty(path).replaceFirst("^/+", "");
    StringBuilder part = new StringBuilder();
    String name = null;
    boolean open = false;
    boolean quoted = false;
    for (int i = 0; i < p.length(); i++) {
      char c = p.charAt(i);
      if (!open) {
        if (c == '/') return false;
        open = c == '(';
      } else if (quoted) {
        // Inside quotes, a doubled quote adds one quote and skips the second; a single quote
        // closes the string.
        if (c != '\'') part.append(c);
        else if (i + 1 < p.length() && p.charAt(i + 1) == '\'') part.append(p.charAt(++i));
        else quoted = false;
      } else if (c == '\'') {
        quoted = true;
      } else if (c == '=') {
        name = part.toString().trim();
        part.setLength(0);
      } else if (c == ',' || c == ')') {
        // A part without "name=" is stored under _defaultVALUE. name is reset so each
        // comma-separated part is judged on its own.
        keys.setValue(name == null ? "_defaultVALUE" : name, part.toString().trim());
        name = null;
        part.setLength(0);
        if (c == ')') return true;
      } else {
        part.append(c);
      }
    }
    // Reached when the text ends with no closing ")". Keys set before that stay set: "/A(x=1,y"
    // stores x=1 and returns false.
    return false;
  }

  /** Reads a JSON object body into the item's attributes, replacing values or, with append, adding to them. */
  public static void setPayload(StatementVisitor session, PropertySet item, String body, boolean append) throws ActionException {
    try {
      java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> fields =
          new com.fasterxml.jackson.databind.ObjectMapper().readTree(body).fields();
      while (fields.hasNext()) {
        java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> field = fields.next();
        // Objects and arrays are kept as their JSON text, and scalars as their plain text.
        String value = field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString();
        if (append) item.addValue(field.getKey(), value);
        else item.setValue(field.getKey(), value);
      }
    } catch (java.io.IOException e) {
      throw new ActionException("dataservices", ExceptionText.getMessage(e), e);
    }
  }

  /** A script that holds a SQL text as its set value "sql" (see SchemaResolver.readSetValues). */
  public static String toValues(String sql) {
    // & is escaped first, so the entities added after it are not escaped twice.
    String value = sql.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    return "<rsb:script><rsb:script><rsb:set attr=\"sql\" value=\"" + value + "\"/></rsb:script></rsb:script>";
  }
}
