/*
 * Pairs a vector of row values with the map from column name to vector index, so a column's value
 * sits at the index the map gives. ResultRow.setValues wraps one of these in a PropertySet to
 * merge a vector row into named attributes.
 */
package RenvaVio;

import java.util.Map;
import java.util.Vector;

/**
 * A row held as a vector of values in column order, with the map from column name to index.
 */
class RowValues {
    private final Map<String, Integer> columnMap;
    private final Vector<?> values;

    /**
     * The system tables make read-only rows of their own (mutable false, parent null); neither is
     * kept.
     */
    public RowValues(boolean mutable, Map<String, Integer> columnMap, Vector<?> values, RowValues parent) {
        this.columnMap = columnMap;
        this.values = values;
    }

    public Map<String, Integer> getColumnMap() {
        return columnMap;
    }

    public Vector<?> getValues() {
        return values;
    }
}
