/*
 * Null-tolerant text helpers: null reads as empty text, counts as empty, and matches only null.
 */
package RenvaVio;

final class StringUtil {
    private StringUtil() {
    }

    /** The text of a value; null gives "". */
    public static String asString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Equal ignoring case; null equals only null. */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
