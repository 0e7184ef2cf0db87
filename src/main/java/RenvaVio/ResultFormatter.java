/*
 * Turns parsed SQL nodes into text by their string form, either at once through format or by
 * appending several with write and collecting them with build. The shared instance suits format
 * only: its buffer is never reset, so write on it would keep every caller's text, while create
 * gives a fresh buffer.
 */
package RenvaVio;

/**
 * Writes parsed nodes as SQL text; table names are written quoted, [catalog].[schema].[name].
 */
class ResultFormatter {
    private static final ResultFormatter DEFAULT = new ResultFormatter();

    private final StringBuilder text = new StringBuilder();

    /** The shared formatter for one-off format() calls. */
    public static ResultFormatter getInstance() {
        return DEFAULT;
    }

    /** A new formatter to write() a statement into. */
    public static ResultFormatter create() {
        return new ResultFormatter();
    }

    public String format(SqlNode node) {
        return String.valueOf(node);
    }

    public void write(SqlNode node) {
        text.append(node);
    }

    public String build() {
        return text.toString();
    }

    public String formatTableName(TableRef table) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() }) {
            if (part == null) continue;
            if (sb.length() > 0) sb.append('.');
            // Null parts are skipped and "]" is doubled: schema "dbo" with name "a]b" gives
            // [dbo].[a]]b].
            sb.append('[').append(part.replace("]", "]]")).append(']');
        }
        return sb.toString();
    }
}
