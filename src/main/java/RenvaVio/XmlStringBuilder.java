/*
 * Wraps a StringBuilder so a caller can pass one object in and read back the text it was given.
 * set and setValue replace the contents, the append methods add to the end and return this for
 * chaining, and getText, getValue and build all return the current text as a String.
 */
package RenvaVio;

/**
 * A mutable string that parts fill in as an out-parameter.
 */
public class XmlStringBuilder {
    private final StringBuilder text = new StringBuilder();

    public void set(String value) {
        text.setLength(0);
        // A null value clears without appending, so set(null) leaves the same empty state as
        // clear().
        if (value != null) text.append(value);
    }

    public void setValue(String value) {
        set(value);
    }

    public String getText() {
        return text.toString();
    }

    public String getValue() {
        return text.toString();
    }

    public String build() {
        return text.toString();
    }

    public void clear() {
        text.setLength(0);
    }

    public XmlStringBuilder append(String value) {
        text.append(value);
        return this;
    }

    public XmlStringBuilder append(long value) {
        text.append(value);
        return this;
    }

    public XmlStringBuilder appendFormat(String format, Object... args) {
        // String.format uses the default locale, so numeric patterns can format differently on
        // machines with different locales.
        text.append(String.format(format, args));
        return this;
    }

    public XmlStringBuilder appendFormatted(String format, Object... args) {
        return appendFormat(format, args);
    }

    public int length() {
        return text.length();
    }

    public char charAt(int index) {
        return text.charAt(index);
    }

    /** Removes the first n characters. */
    public void deleteChars(int n) {
        // Clamping n to the length means asking to delete more than is held just empties the text
        // instead of throwing. A negative n still throws from StringBuilder.delete.
        text.delete(0, Math.min(n, text.length()));
    }

    public boolean startsWith(String prefix) {
        return getText().startsWith(prefix);
    }

    public boolean endsWith(String suffix) {
        return getText().endsWith(suffix);
    }

    public String substring(int begin) {
        return text.substring(begin);
    }

    public String substring(int begin, int end) {
        return text.substring(begin, end);
    }

    public boolean matches(String value) {
        // The comparison is exact and case-sensitive; a null value never matches, because
        // String.equals(null) is false.
        return getText().equals(value);
    }
}
