/*
 * Holds the fixed default table for unqualified columns; it may be null, which means there is
 * none.
 */
package RenvaVio;

/**
 * Names the table that an unqualified column takes when a statement reads several tables; with
 * none, such a column is ambiguous.
 */
class NameResolver {
    private final TableRef defaultTable;

    public NameResolver(TableRef defaultTable) {
        this.defaultTable = defaultTable;
    }

    public TableRef getDefaultTable() {
        return defaultTable;
    }
}
