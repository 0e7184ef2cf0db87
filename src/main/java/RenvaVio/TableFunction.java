/*
 * Holds the rows that a table-valued function produces from one input row and walks them one at a
 * time. reset(true) reads the input cursor's column at index, hands its text to the subclass's
 * read, and rewinds. advance then moves position from -1 through the rows, and getValue picks a
 * WITH column's value by its place in the table's column definitions. Until the first reset(true)
 * the row list is empty, so advance returns false.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A table-valued function of CROSS APPLY over the rows of its input cursor. For the input's current
 * row it reads the text of the function's first argument (the input column at its index) and the
 * rows that the text holds; advance steps through them, and each column of the function's WITH
 * clause reads its value in the current row.
 */
abstract class TableFunction {
    protected final AppliedTable table;
    private final Cursor input;
    private final int index;
    private List<String[]> rows = new ArrayList<String[]>();
    private int position = -1;

    protected TableFunction(Cursor input, int index, AppliedTable table) {
        this.input = input;
        this.index = index;
        this.table = table;
    }

    /** Moves to the next row; false when there is none. */
    public boolean advance() {
        if (position < rows.size()) position++;
        return position < rows.size();
    }

    /** Goes back before the first row; with reload, the rows are read anew from the input's current row. */
    public void reset(boolean reload) throws Exception {
        if (reload) {
            // A null input value gives no rows and read is not called, so the function yields
            // nothing for that input row.
            Object text = input.getObject(index);
            rows = text == null ? new ArrayList<String[]>() : read(text.toString());
        }
        position = -1;
    }

    public boolean handles(AppliedTable table) {
        return this.table == table;
    }

    /** The value of a WITH column in the current row; null when there is no current row. */
    public String getValue(ColumnDefinition column) {
        // The index comes from indexOf, so a column that is not among the table's definitions
        // gives -1 and therefore a null value.
        int i = table.getColumnDefinitions().indexOf(column);
        return position < 0 || position >= rows.size() || i < 0 ? null : rows.get(position)[i];
    }

    /** The rows that a text holds, each with the values of the WITH columns in order. */
    protected abstract List<String[]> read(String text) throws Exception;

    /** The text of the function's argument at a position (0 is the input), or the default when it has none. */
    protected String argument(int n, String defaultValue) {
        List<Expression> args = table.getFunction().getArguments();
        // Position 0 is the input column itself; an argument that is missing or has no value falls
        // back to defaultValue.
        String text = n < args.size() && args.get(n).getValue() != null ? args.get(n).getValue().getText() : null;
        return text != null ? text : defaultValue;
    }
}
