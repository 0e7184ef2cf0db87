/*
 * Base for row statements. It holds the item list and WHERE condition on top of StatementBase's
 * table. Its defaults, which subclasses override, are no assignments and no support for
 * setAssignments.
 */
package RenvaVio;

/**
 * A statement that works on rows: its item list (select list or value list) and its WHERE
 * condition.
 */
class RequestNode extends StatementBase {
    protected ItemList<SelectItem> items = new ItemList<SelectItem>();
    protected SearchCondition where;

    public RequestNode(ParseContext dialect) {
        super(dialect);
    }

    /** Takes over the other statement's table, parse context, items and condition. */
    protected void copyFrom(RequestNode other) {
        super.copyFrom(other);
        // The item list and condition are shared with the other statement, not copied, so later
        // changes through either are seen by both.
        items = other.items;
        where = other.where;
    }

    /** The column = value pairs the statement writes (those of an INSERT); none by default. */
    public ColumnAssignment[] getElements() {
        return new ColumnAssignment[0];
    }

    public ItemList<SelectItem> getItems() {
        return items;
    }

    /** The name of the table the statement works on. */
    public String getTableName() {
        TableRef t = getTable();
        // Falls back to the tableName field when no TableRef is set.
        return t != null ? t.getName() : tableName;
    }

    public SearchCondition getWhere() {
        return where;
    }

    /** Gives the statement its column = value list (the SET list, or the values to insert). */
    public void setAssignments(ItemList<ColumnAssignment> assignments) {
        // A statement without a column = value list refuses this, with its class's simple name as
        // the message.
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public void setCondition(SearchCondition where) {
        this.where = where;
    }

    /** Names the table the statement works on. */
    public void setTarget(TableRef table) {
        this.table = table;
        // table must not be null, because its name is read at once; storing both keeps
        // getTableName consistent.
        this.tableName = table.getName();
    }
}
