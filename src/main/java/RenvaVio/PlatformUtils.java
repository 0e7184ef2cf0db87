package RenvaVio;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * General static helpers shared by the whole program (text, numbers, dates, files, platform facts).
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    /** Percent-encodes a URL path as UTF-8: every byte but the unreserved characters and "/". */
    public static String encodeUrlPath(String path) {
        StringBuilder out = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0)
                out.append(c);
            else
                out.append('%').append(String.format("%02X", b & 0xFF));
        }
        return out.toString();
    }

    /**
     * Fills the placeholders {0}, {1}, ... of a pattern with the arguments, in order. A placeholder
     * with no argument stays as it is; quotes have no special meaning.
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null) return pattern;
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * The operating system's name, with every system that is neither Windows nor Mac OS reported as
     * "Unix", so that matches("Unix", getOsName()) holds on Linux and the other Unix systems.
     */
    public static String getOsName() {
        String name = System.getProperty("os.name", "");
        if (matches("Windows", name) || matches("Mac", name)) return name;
        return "Unix";
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True when the text contains the needle, ignoring case (the platform test: matches("Mac", os)). */
    public static boolean matches(String needle, String text) {
        return needle != null && text != null && text.toLowerCase().contains(needle.toLowerCase());
    }

    /** The text, or "" for null. */
    public static String nullToEmpty(String text) {
        return (text == null) ? "" : text;
    }

    /** Whether two names are equal, ignoring case; null equals only null. */
    public static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Splits at each occurrence of the separator, taken literally; empty parts are kept, null gives none. */
    public static String[] split(String text, String separator) {
        return split(text, separator, false);
    }

    /** Like split(text, separator), with each part trimmed when trim is set. */
    public static String[] split(String text, String separator, boolean trim) {
        if (text == null)
            return new String[0];
        String[] parts = text.split(Pattern.quote(separator), -1);
        if (trim)
            for (int i = 0; i < parts.length; i++)
                parts[i] = parts[i].trim();
        return parts;
    }
}
