package RenvaVio;

import java.nio.charset.StandardCharsets;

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

    /** Whether two names are equal, ignoring case; null equals only null. */
    public static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
