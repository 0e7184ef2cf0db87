package RenvaVio;

/**
 * Turns values into script text.
 */
public final class Values {
  private Values() {
  }

  /** A script that holds a SQL text as its set value "sql" (see SchemaResolver.readSetValues). */
  public static String toValues(String sql) {
    String value = sql.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    return "<rsb:script><rsb:script><rsb:set attr=\"sql\" value=\"" + value + "\"/></rsb:script></rsb:script>";
  }
}
