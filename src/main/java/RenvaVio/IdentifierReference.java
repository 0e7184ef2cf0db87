/*
 * Marks a column reference that came from a quoted identifier and adds nothing to ColumnReference.
 */
package RenvaVio;

/**
 * A column named by a quoted identifier ([x], "x" or `x`).
 */
class IdentifierReference extends ColumnReference {
    public IdentifierReference(TableRef table, String name) {
        super(table, name);
    }
}
