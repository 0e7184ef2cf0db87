package RenvaVio;

/**
 * A column named in a column list, as in CREATE VIEW v (a, b).
 */
class ColumnDefinition extends SqlNode {
    private final String name;

    public ColumnDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
