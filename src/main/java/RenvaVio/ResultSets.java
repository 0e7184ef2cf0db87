/*
 * Static factory for results built in memory; wrap gives an empty result that carries column
 * descriptions.
 */
package RenvaVio;

import java.util.ArrayList;

/**
 * Results that are built rather than read.
 */
final class ResultSets {
    private ResultSets() {
    }

    /** A result of the columns and no rows: the description of a result. */
    public static Cursor wrap(ColumnInfo[] columns) {
        return new ListCursor(columns, new ArrayList<Object[]>());
    }
}
