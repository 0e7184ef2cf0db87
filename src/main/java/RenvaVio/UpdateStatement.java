/*
 * A parsed UPDATE node holding the target table and a growing list of column assignments; toString
 * writes it back as SQL.
 */
package RenvaVio;

/**
 * UPDATE t SET column = value, ... [WHERE condition].
 */
class UpdateStatement extends RequestNode {
    private final ItemList<ColumnAssignment> assignments = new ItemList<ColumnAssignment>();

    public UpdateStatement(ParseContext dialect, TableRef table) {
        super(dialect);
        this.table = table;
        this.tableName = table.getName();
    }

    /** An UPDATE whose table and SET list are given later (setTarget, setAssignments). */
    protected UpdateStatement(ParseContext dialect) {
        super(dialect);
    }

    public ItemList<ColumnAssignment> getAssignments() {
        return assignments;
    }

    @Override
    public void setAssignments(ItemList<ColumnAssignment> assignments) {
        // This adds to the current list instead of replacing it, so two calls keep both sets of
        // assignments.
        this.assignments.addAll(assignments);
    }

    @Override
    public String toString() {
        // table must be non-null here; the WHERE part is written only when a condition exists.
        return "UPDATE " + table.getFullName() + " SET " + assignments + (where == null ? "" : " WHERE " + where);
    }
}
