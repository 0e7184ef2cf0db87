/*
 * Writes the stored time, as UTC, into an XmlStringBuilder by walking the pattern in runs of one
 * repeated character. Field runs print their field zero-padded to the run's length, quoted text is
 * copied without its quotes, and any other run is copied unchanged.
 */
package RenvaVio;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Writes a UTC time by a pattern: the runs yyyy, MM, dd, HH, mm, ss and xxx (milliseconds) are fields,
 * text in single quotes and every other character are copied.
 */
public class TimeFormatter {
    private long time;

    public void setTime(long ms) {
        time = ms;
    }

    public void format(XmlStringBuilder out, String pattern) {
        ZonedDateTime t = Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC);
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // n counts how often c repeats from i, so yyyy is one run of 4 and MM one run of 2.
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c)
                n++;
            if (c == '\'') {
                // A quoted run copies up to the next quote, or to the end when none follows; ''
                // copies nothing, and the run count is not used here.
                int end = pattern.indexOf('\'', i + 1);
                end = end < 0 ? pattern.length() : end;
                out.append(pattern.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            int value;
            switch (c) {
                case 'y': value = t.getYear(); break;
                case 'M': value = t.getMonthValue(); break;
                case 'd': value = t.getDayOfMonth(); break;
                case 'H': value = t.getHour(); break;
                case 'm': value = t.getMinute(); break;
                case 's': value = t.getSecond(); break;
                // Milliseconds come from the nanoseconds, so xxx gives 007 for 7 ms.
                case 'x': value = t.getNano() / 1000000; break;
                default:
                    out.append(pattern.substring(i, i + n));
                    i += n;
                    continue;
            }
            // The run length is only a minimum width: d prints 5 as 5, dd prints it as 05, and yy
            // still prints every digit of the year.
            out.append(String.format("%0" + n + "d", value));
            i += n;
        }
    }
}
