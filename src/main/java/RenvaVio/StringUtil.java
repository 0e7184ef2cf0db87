package RenvaVio;

final class StringUtil {
    private StringUtil() {
    }

    /** Equal ignoring case; null equals only null. */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
