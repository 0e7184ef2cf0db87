/*
 * Static helpers on TableRef; hasSubquery returns false for null.
 */
package RenvaVio;

final class TableRefs {
    private TableRefs() {
    }

    /** True for a derived table: (SELECT ...) alias. */
    public static boolean hasSubquery(TableRef table) {
        return table != null && table.getSubquery() != null;
    }
}
