/*
 * Immutable holder of one added system-table column's name.
 */
package RenvaVio;

/**
 * A column that a configuration adds to a system table after its own columns.
 */
class ExtraColumn {
    private final String name;

    public ExtraColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
