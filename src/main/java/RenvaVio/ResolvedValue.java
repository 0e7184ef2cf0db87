/*
 * Holds the value, possibly null, that one clause-tree node takes for a row; it never changes
 * after construction.
 */
package RenvaVio;

/**
 * The value a node of a clause tree takes for a row.
 */
class ResolvedValue {
    private final Object value;

    public ResolvedValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
