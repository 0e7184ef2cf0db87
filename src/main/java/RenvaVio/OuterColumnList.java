/*
 * A list of a derived table's outer columns, built as a copy of the given list.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer columns of a derived table.
 */
class OuterColumnList extends ArrayList<OuterColumnNode> {
    public OuterColumnList(List<OuterColumnNode> columns) {
        super(columns);
    }
}
