/*
 * A leaf of a clause tree that stands for one column. SelectResolver sets its table, its order and
 * its binding level plus bucket through bindTo. Two nodes count as the same column when their
 * names match ignoring case and their table prefixes do not conflict.
 */
package RenvaVio;

import java.util.List;

/**
 * A column in a clause tree: the leaf that SelectResolver binds to a table and registers in its
 * column index.
 */
abstract class ColumnNode extends ExpressionNode {
    private TableRef table;
    /**
     * Stays -1 until setOrder assigns a position.
     */
    private int order = -1;
    private int bindingLevel;
    /**
     * Set together with bindingLevel by bindTo and null before then.
     */
    private SelectResolver.ColumnIndex.ColumnBucket bucket;

    protected ColumnNode(QueryNode parent, TableRef table) {
        super(parent);
        this.table = table;
    }

    /** The column's name as written (* for all columns). */
    public abstract String getText();

    public String getColumnName() {
        return getText();
    }

    /** The qualifier of the column in the column index: its table's alias or name. */
    public String getTablePrefix() {
        // A column with no table has no prefix, and isSameAs then treats it as matching any
        // prefix.
        return table == null ? null : table.getExposedName();
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getBindingLevel() {
        return bindingLevel;
    }

    /** Stores the column in a bucket of the column index at a level; returns the node stored. */
    public ColumnNode bindTo(int level, SelectResolver.ColumnIndex.ColumnBucket bucket) {
        this.bindingLevel = level;
        this.bucket = bucket;
        // The node returns itself, so a caller can store the result of bindTo directly.
        return this;
    }

    public SelectResolver.ColumnIndex.ColumnBucket getBucket() {
        return bucket;
    }

    /** Binds an outer column to the inner column it reads; the SELECT engine reads no binding, so none is kept. */
    public void bind(ColumnNode inner) {
    }

    /** A copy with the same parent and table. */
    public abstract ColumnNode duplicate() throws Exception;

    /** True when an unqualified column always belongs to the first table. */
    public boolean usesFirstTable() {
        return false;
    }

    @Override
    public List<ExpressionNode> getChildren() {
        // As a leaf, the node returns null rather than an empty list, so a caller walking the tree
        // must check for null.
        return null;
    }

    @Override
    public boolean isSameAs(QueryNode other) {
        // Names compare ignoring case. If either side lacks a prefix, the two match: x and t.X are
        // the same, while a.x and b.x are not.
        if (!(other instanceof ColumnNode) || !getText().equalsIgnoreCase(((ColumnNode) other).getText())) return false;
        String a = getTablePrefix(), b = ((ColumnNode) other).getTablePrefix();
        return a == null || b == null || a.equalsIgnoreCase(b);
    }
}
