/*
 * Base of parsed statements, holding the target table, its name and the parse context, with
 * overridable hooks for execution, the column list and the source table.
 */
package RenvaVio;

/**
 * A parsed statement: its target table (when it has one) and the parse context it was read with.
 */
abstract class StatementBase extends SqlNode {
    protected TableRef table;
    protected String tableName;
    protected ParseContext dialect;

    protected StatementBase(ParseContext dialect) {
        this.dialect = dialect;
    }

    /** Runs the statement's own part of a command; most statements leave all work to the command. */
    public void execute(SqlCommand visitor) throws Exception {
    }

    @Override
    public Object clone() {
        try {
            // copy may throw checked exceptions; they are wrapped, so clone declares none.
            return copy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected void copyFrom(StatementBase other) {
        // Copies the references, not the objects, so both statements share the same table and
        // context.
        table = other.table;
        tableName = other.tableName;
        dialect = other.dialect;
    }

    /** The statement's column list, or null when it has none. */
    public ItemList<?> getColumns() {
        return null;
    }

    /** The name of the table the statement reads, or null when it reads none. */
    public String getFromTable() {
        return null;
    }

    public TableRef getTable() {
        return table;
    }
}
