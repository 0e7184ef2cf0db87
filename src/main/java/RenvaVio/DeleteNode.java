/*
 * Parse node for a DELETE statement; toString renders it back as SQL text.
 */
package RenvaVio;

/**
 * DELETE FROM t [WHERE condition].
 */
class DeleteNode extends RequestNode {
    public DeleteNode(ParseContext dialect) {
        super(dialect);
    }

    private TableSource source;

    /**
     * Keeps the inherited table and tableName in step, so this setter is the way to change the
     * target.
     */
    public void setTable(TableRef table) {
        this.table = table;
        this.tableName = table.getName();
    }

    /** The rows to delete, given as a table (DELETE FROM t FROM source). */
    public void setSource(TableSource source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // The FROM and WHERE parts appear only when set; for example, no source and a where of x =
        // 1 prints DELETE FROM followed by the full name and WHERE x = 1.
        return "DELETE FROM " + table.getFullName() + (source == null ? "" : " FROM " + source)
                + (where == null ? "" : " WHERE " + where);
    }
}
