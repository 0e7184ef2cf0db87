/*
 * Holds one join step and renders it as SQL text that starts with a space, so it can be appended
 * directly after the preceding table.
 */
package RenvaVio;

/**
 * The join of a table to the one before it: its kind, the joined table and the ON condition (null
 * for CROSS JOIN).
 */
class Join extends SqlNode {
    private final JoinType type;
    private final TableRef table;
    private final SearchCondition condition;

    public Join(JoinType type, TableRef table, SearchCondition condition) {
        this.type = type;
        this.table = table;
        this.condition = condition;
    }

    public JoinType getType() {
        return type;
    }

    public TableRef getTable() {
        return table;
    }

    public SearchCondition getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        // For example, INNER with condition c gives " INNER JOIN t ON c"; a null condition drops
        // the ON part.
        return " " + type + " JOIN " + table.toSql() + (condition == null ? "" : " ON " + condition);
    }
}
