/*
 * Matches text against a regular expression that is compiled on each call, with "." also matching
 * line breaks.
 */
package RenvaVio;

import java.util.regex.Pattern;

final class PatternMatcher {
    private PatternMatcher() {
    }

    /** True when the whole text matches the regular expression, ignoring case. */
    public static boolean matches(String text, String regex) {
        return text != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }
}
