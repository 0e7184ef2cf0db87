/*
 * Stores the resolver's findings in mutable fields that are set one by one. setColumns replaces
 * the whole column map and the aggregates flag together.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What SelectResolver found: the columns read from each table (by full name), whether the statement
 * aggregates, LIMIT and OFFSET, and the outer columns of its derived tables.
 */
class ResolvedStatement {
    /**
     * Keyed by the table's full name in the TreeMap's natural, case-sensitive order; getColumns()
     * returns this map itself, not a copy.
     */
    private TreeMap<String, ColumnSet> columns = new TreeMap<String, ColumnSet>();
    private boolean aggregates;
    private NameResolver nameResolver;
    /**
     * -1 marks LIMIT as absent, and the same holds for OFFSET below.
     */
    private int limit = -1;
    private int offset = -1;
    private final Map<SelectStatement, OuterColumnList> outerColumns = new HashMap<SelectStatement, OuterColumnList>();

    public void setColumns(TreeMap<String, ColumnSet> columns, boolean aggregates) {
        this.columns = columns;
        this.aggregates = aggregates;
    }

    public TreeMap<String, ColumnSet> getColumns() {
        return columns;
    }

    /** The columns bound to the table of that alias; none for a null alias. */
    public List<ColumnNode> getColumns(String alias) {
        List<ColumnNode> list = new ArrayList<ColumnNode>();
        for (ColumnSet set : columns.values()) {
            for (ColumnNode c : set.asList()) {
                // Matches the alias ignoring case and skips columns with no table. Every column
                // set is scanned, so the result follows the order of table names.
                if (alias != null && c.getTable() != null && alias.equalsIgnoreCase(c.getTable().getAlias())) list.add(c);
            }
        }
        return list;
    }

    public void setNameResolver(NameResolver nameResolver) {
        this.nameResolver = nameResolver;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void addOuterColumns(SelectStatement subquery, OuterColumnList list) {
        // A second call for the same subquery replaces its earlier list.
        outerColumns.put(subquery, list);
    }
}
