/*
 * A parsed UPDATEGRAM node. Its constructor fills a CursorQuery with the target table's name
 * parts, so that the before and after images can later be turned into a DML statement.
 */
package RenvaVio;

/**
 * UPDATEGRAM t [BEFORE (column = value, ...)] [AFTER (column = value, ...)]: the before and after
 * images of a row, read into a CursorQuery that turns them into the DELETE, INSERT or UPDATE to run
 * (UpdategramCommand).
 */
class Updategram extends StatementBase {
    private final CursorQuery query = new CursorQuery();

    public Updategram(ParseContext dialect, TableRef target) {
        super(dialect);
        this.table = target;
        this.tableName = target.getName();
        query.baseName = target.getName();
        // The catalog fills prefix and the schema fills suffix, each empty when missing; hasPrefix
        // is true when either one exists.
        query.hasPrefix = target.getCatalog() != null || target.getSchema() != null;
        query.prefix = target.getCatalog() == null ? "" : target.getCatalog();
        query.suffix = target.getSchema() == null ? "" : target.getSchema();
    }

    public CursorQuery getQuery() {
        return query;
    }
}
