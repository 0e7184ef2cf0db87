/*
 * The columns a resolved statement reads from one table, at a position it can set.
 */
package RenvaVio;

import java.util.List;

/**
 * The columns that a resolved statement reads from one table.
 */
interface ColumnSet {
    int getPosition();

    void setPosition(int position);

    List<ColumnNode> asList();

    void addColumn(ColumnNode column);
}
