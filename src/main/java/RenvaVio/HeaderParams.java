/*
 * Splits parameter text into name and value pairs, and looks a name up among them.
 */
package RenvaVio;

import java.util.Vector;

/**
 * The parameters of a MIME header value (name=value; name="quoted value").
 */
final class HeaderParams {
    private HeaderParams() {
    }

    /** The value of the named parameter, or "". */
    public static String find(Vector params, String name) {
        // The first pair whose name matches, ignoring case, wins.
        for (Object param : params) {
            String[] pair = (String[]) param;
            if (pair[0].equalsIgnoreCase(name)) {
                return pair[1];
            }
        }
        return "";
    }

    /** The name/value pairs of "a=1; b=\"x;y\"", quotes removed. */
    public static Vector parseList(String text) {
        Vector params = new Vector();
        // Unquoted values run to the next semicolon and are trimmed, so "charset = utf-8 ;" gives
        // charset and utf-8; a token with no equals sign, such as text/plain in "text/plain;
        // charset=x", is skipped.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*([^=;\\s]+)\\s*=\\s*(\"([^\"]*)\"|[^;]*)\\s*;?").matcher(text);
        while (m.find()) {
            params.add(new String[]{m.group(1), m.group(3) != null ? m.group(3) : m.group(2).trim()});
        }
        return params;
    }
}
