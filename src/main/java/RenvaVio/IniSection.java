/*
 * Keeps one INI section as an ordered list of lines, so a file can be read, edited and written
 * back with its comments and order intact. parseLine fills the list from the file, and getValue
 * and getValues look keys up without regard to case. setValue edits an entry in place or appends
 * one, and render writes the header and lines back, escaping values through IniFile.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One section of an INI file: its name (null for the lines before the first header) and its lines
 * in file order, each a key=value entry or a raw line (comments and other text). Keys match without
 * regard to case; a key may occur more than once.
 */
class IniSection {
    private final String name;
    /** Each line: {key, value} for an entry, {null, text} for a raw line. */
    private final ArrayList<String[]> lines = new ArrayList<>();

    IniSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The first value of the key, or null. */
    public String getValue(String key) {
        for (String[] line : lines) {
            if (line[0] != null && line[0].equalsIgnoreCase(key)) {
                return line[1];
            }
        }
        return null;
    }

    public boolean hasKey(String key) {
        return getValue(key) != null;
    }

    /** The values of the key in file order, or, for a null key, the keys. */
    public Vector<String> getValues(String key) {
        Vector<String> result = new Vector<>();
        for (String[] line : lines) {
            // With a null key every entry line matches and its key is collected instead of its
            // value; raw lines never match.
            if (line[0] != null && (key == null || line[0].equalsIgnoreCase(key))) {
                result.add(key == null ? line[0] : line[1]);
            }
        }
        return result;
    }

    /** Sets the first entry of the key, or adds one at the end; null removes every entry of the key. */
    public void setValue(String key, String value) {
        for (int i = 0; i < lines.size(); i++) {
            String[] line = lines.get(i);
            if (line[0] != null && line[0].equalsIgnoreCase(key)) {
                if (value == null) {
                    // i-- keeps the index on the line that moved into the removed slot, so
                    // adjacent duplicates are all removed.
                    lines.remove(i--);
                } else {
                    line[1] = value;
                    // Only the first match is changed; later duplicates keep their values.
                    return;
                }
            }
        }
        if (value != null) {
            lines.add(new String[] {key, value});
        }
    }

    public void addRawLine(String line) {
        lines.add(new String[] {null, line});
    }

    /** Takes one trimmed line of the file: "key = value" (the value unescaped), a comment or other text; blank lines are dropped. */
    public void parseLine(String line) {
        int equals = line.indexOf('=');
        if (line.isEmpty()) {
            return;
        }
        // A line that starts with '=' (equals at 0) or has no '=' is kept raw, as are ';' and '#'
        // comments.
        if (line.startsWith(";") || line.startsWith("#") || equals <= 0) {
            addRawLine(line);
        } else {
            // Key and value split at the first '=', so "a=b=c" gives key a and value b=c.
            lines.add(new String[] {line.substring(0, equals).trim(), IniFile.unescape(line.substring(equals + 1).trim())});
        }
    }

    /** The section's text: its header, then each line, values escaped. */
    public String render() {
        StringBuilder out = new StringBuilder();
        if (name != null) {
            out.append('[').append(name).append("]\n");
        }
        for (String[] line : lines) {
            // Raw lines are written back exactly as read; entries are written as key=value with no
            // spaces around '='.
            out.append(line[0] == null ? line[1] : line[0] + "=" + IniFile.escape(line[1])).append('\n');
        }
        return out.toString();
    }
}
