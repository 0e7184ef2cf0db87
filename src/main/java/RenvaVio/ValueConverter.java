/*
 * Static helpers that coerce loosely typed SQL function arguments, falling back to a default the
 * caller gives when the argument is null.
 */
package RenvaVio;

/**
 * Conversions of the values that SQL functions take.
 */
final class ValueConverter {
    private ValueConverter() {
    }

    /** The value as text; the default for null. */
    public static String asString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The value as a whole number: a number cut to its whole part, or text read as one; the
     * default for null.
     *
     * @throws NumberFormatException for text that is not a whole number.
     */
    public static int toInt(Object value, int defaultValue) {
        if (value == null) return defaultValue;
        // Numbers go through intValue, so 3.9 gives 3 and a long out of int range wraps around;
        // text is trimmed first, so " 42 " gives 42.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
}
