/*
 * parse unfolds and splits the whole text first, then for each content line uses valueStart to
 * find the unquoted colon and sends calls to the handler in order.
 */
package RenvaVio;

/**
 * Reads vCard-style text: unfolds continued lines (those starting with a space or tab), splits each
 * content line "group.NAME;PARAM=value;...:value", and hands the name and value, then each
 * parameter, to a LineHandler. A parameter without "=" is a TYPE value.
 */
class LineParser {
    private final LineHandler handler;

    LineParser(LineHandler handler) {
        this.handler = handler;
    }

    public void parse(String text) {
        // Each line break followed by a space or tab is deleted together with that one character,
        // which rejoins folded lines.
        String[] lines = text.replaceAll("\r?\n[ \t]", "").split("\r?\n");
        for (String line : lines) {
            int colon = valueStart(line);
            // Lines with no unquoted colon are skipped.
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            // Any group prefix up to the last dot is dropped; for example, item1.TEL gives TEL.
            String name = head[0].substring(head[0].lastIndexOf('.') + 1).trim();
            handler.parseLine(name, line.substring(colon + 1));
            for (int i = 1; i < head.length; i++) {
                int equals = head[i].indexOf('=');
                // Without an equals sign, indexOf gives -1, so the whole parameter becomes the
                // value; for example, HOME is stored under type.
                String value = head[i].substring(equals + 1);
                // One pair of surrounding double quotes is stripped, while a lone quote character
                // is kept.
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                handler.storeValue(equals < 0 ? "type" : head[i].substring(0, equals).toLowerCase(), value);
            }
        }
    }

    /** The position of the ":" that ends the name and parameters (one inside quotes does not), or -1. */
    private static int valueStart(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }
}
