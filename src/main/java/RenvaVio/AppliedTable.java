/*
 * A TableRef whose only table source is the function, given with its alias. The next function in
 * the chain comes from TableRef's getAppliedTable. getColumnDefinition always ignores case, while
 * containsColumn follows the caller's caseSensitive flag.
 */
package RenvaVio;

/**
 * A table-valued function applied to each row of the FROM tables, CROSS APPLY f(...) WITH (...)
 * [AS] alias: its call, the columns of its WITH clause, and the next function applied after it.
 */
class AppliedTable extends TableRef {
    private final ItemList<ColumnDefinition> columns;

    public AppliedTable(FunctionCall function, ItemList<ColumnDefinition> columns, String alias) {
        super(null, null, null, alias, null, null, null, function, null);
        this.columns = columns;
    }

    /** The function applied after this one, or null. */
    public AppliedTable getNext() {
        return getAppliedTable();
    }

    public ItemList<ColumnDefinition> getColumnDefinitions() {
        return columns;
    }

    /** The WITH column of a name, ignoring case; null when there is none. */
    public ColumnDefinition getColumnDefinition(String name) {
        for (ColumnDefinition c : columns) {
            if (c.getName().equalsIgnoreCase(name)) return c;
        }
        return null;
    }

    /**
     * True when a select item is a column of this function: a column reference named in its WITH
     * clause, unqualified or qualified by this table.
     */
    public boolean containsColumn(SelectItem column, boolean caseSensitive) {
        // A reference qualified by another table is rejected. An unqualified reference is judged
        // by its name alone, so any column of the WITH clause with that name matches it.
        if (!(column instanceof ColumnReference) || column.getTable() != null && column.getTable() != this) return false;
        String name = ((ColumnReference) column).getName();
        for (ColumnDefinition c : columns) {
            if (caseSensitive ? c.getName().equals(name) : c.getName().equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
