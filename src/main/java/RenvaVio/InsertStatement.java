/*
 * Holds an INSERT's target table and its columns and values as two lists that addValue keeps
 * parallel, so index i of one belongs with index i of the other. getElements and setAssignments
 * convert to and from ColumnAssignment pairs, and toString rebuilds the SQL text.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO t [(columns)] VALUES (values); without a column list the names are null.
 */
class InsertStatement extends RequestNode {
    private final List<String> columns = new ArrayList<String>();
    private final List<Expression> values = new ArrayList<Expression>();

    public InsertStatement(ParseContext dialect, TableRef table) {
        super(dialect);
        this.table = table;
        this.tableName = table.getName();
    }

    /** An INSERT whose table and values are given later (setTarget, setAssignments). */
    protected InsertStatement(ParseContext dialect) {
        super(dialect);
    }

    public void addValue(String column, Expression value) {
        columns.add(column);
        values.add(value);
    }

    @Override
    public ColumnAssignment[] getElements() {
        ColumnAssignment[] elements = new ColumnAssignment[values.size()];
        // The pairs are built fresh from the two lists on every call.
        for (int i = 0; i < elements.length; i++) elements[i] = new ColumnAssignment(columns.get(i), values.get(i));
        return elements;
    }

    public List<String> getColumnNames() {
        return columns;
    }

    public List<Expression> getValues() {
        return values;
    }

    @Override
    public void setAssignments(ItemList<ColumnAssignment> assignments) {
        // Each assignment is appended after any values already added.
        for (ColumnAssignment a : assignments) addValue(a.getColumn(), a.getValue());
    }

    @Override
    public String toString() {
        ItemList<Expression> list = new ItemList<Expression>();
        list.addAll(values);
        // A null column means no list was given, so the list is left out: INSERT INTO t VALUES (1,
        // 2).
        return "INSERT INTO " + table.getFullName() + (columns.contains(null) ? "" : " (" + String.join(", ", columns) + ")")
                + " VALUES (" + list + ")";
    }
}
