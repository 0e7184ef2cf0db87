/*
 * A single static helper that strips blanks and one pair of matching quote marks from a name.
 */
package RenvaVio;

/**
 * Field and column names as a statement writes them.
 */
final class NameUtils {
  private NameUtils() {
  }

  /** The name without surrounding blanks and one pair of quotes around it: [name], "name" or `name`. */
  public static String normalize(String name) {
    String n = name.trim();
    // A length above 1 keeps a lone quote mark from counting as a pair; unmatched marks such as
    // [x" are left as they are.
    boolean quoted = n.length() > 1 && ((n.startsWith("[") && n.endsWith("]")) || (n.startsWith("\"") && n.endsWith("\""))
        || (n.startsWith("`") && n.endsWith("`")));
    return quoted ? n.substring(1, n.length() - 1) : n;
  }
}
