package RenvaVio;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * General static helpers shared by the whole program (text, numbers, dates, files, platform facts).
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    /** Decodes Base64 text, skipping line breaks and other characters outside the alphabet. */
    public static byte[] base64Decode(byte[] text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public static byte[] copyOf(byte[] value) {
        return value == null ? null : value.clone();
    }

    public static String decodeAscii(byte[] value) {
        return new String(value, StandardCharsets.ISO_8859_1);
    }

    /** The UTF-8 text of count bytes from off. */
    public static String decodeRange(byte[] value, int off, int count) {
        return new String(value, off, count, StandardCharsets.UTF_8);
    }

    public static String decodeString(byte[] value, String charset) {
        return new String(value, Charset.forName(charset));
    }

    public static String decodeUtf8(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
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

    public static boolean equalsIgnoreCase(String a, String b) {
        return sameName(a, b);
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

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** True when the text contains the needle, ignoring case (the platform test: matches("Mac", os)). */
    public static boolean matches(String needle, String text) {
        return needle != null && text != null && text.toLowerCase().contains(needle.toLowerCase());
    }

    /** Hex digits only, in upper case ("12:3a" gives "123A"). */
    public static String normalizeHex(String hex) {
        return hex == null ? "" : hex.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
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

    public static byte[] toBytes(byte[] value) {
        return value;
    }

    /** The UTF-8 bytes of a string. */
    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** Parses the DER bytes of an X.509 certificate. */
    public static X509Certificate toChainEntry(byte[] der) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Lower-case hex digits of the bytes. */
    public static String toHex(byte[] value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value == null ? new byte[0] : value) {
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }

    public static String toText(byte[] value) {
        return decodeUtf8(value);
    }
}
