/*
 * Holds a literal's kind and text and converts them on demand to a Java object or an int; a null
 * text stands for no value.
 */
package RenvaVio;

import java.math.BigDecimal;

/**
 * The value of a literal: its kind and its text.
 */
class LiteralValue {
    private final DataType type;
    private final String text;

    public LiteralValue(DataType type, String text) {
        this.type = type;
        this.text = text;
    }

    /** The value of a missing operand. */
    public static LiteralValue empty() {
        return new LiteralValue(DataType.UNKNOWN, null);
    }

    public DataType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /** The text of the value, or the given default when there is none. */
    public String asString(String defaultValue) {
        return text == null ? defaultValue : text;
    }

    /** The value as a whole number; the default when there is none. */
    public int toInt(int defaultValue) {
        return ValueConverter.toInt(toObject(), defaultValue);
    }

    /** The value as a Java object: String, Long or BigDecimal, Boolean, or null. */
    public Object toObject() {
        // A null text or the NULL kind gives null before the kind is switched on.
        if (text == null || type == DataType.NULL) return null;
        switch (type) {
            case NUMBER:
                BigDecimal d = new BigDecimal(text);
                // Whole numbers of up to 18 digits become Long. For example, 123 gives 123, and
                // 1E2 (scale -2, precision 1) gives 100. 12.5, 12.0 or any 19-digit number stays a
                // BigDecimal, so longValueExact cannot overflow here.
                return d.scale() <= 0 && d.precision() - d.scale() < 19 ? (Object) d.longValueExact() : d;
            case BOOLEAN:
                // Any text other than true, in any letter case, gives false.
                return Boolean.valueOf(text);
            default:
                return text;
        }
    }
}
