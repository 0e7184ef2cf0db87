/*
 * Splits one text argument into rows, one row per part.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STRING_SPLIT(text[, 'separator']): each part of the text between two separators (by default a
 * comma, taken literally) is a row; every column of the function takes the part.
 */
class StringSplitFunction extends TableFunction {
    public StringSplitFunction(Cursor input, int index, AppliedTable table) {
        super(input, index, table);
    }

    @Override
    protected List<String[]> read(String text) {
        List<String[]> rows = new ArrayList<String[]>();
        // The second argument is the separator; "," is used when it is not given.
        for (String part : PlatformUtils.split(text, argument(1, ","))) {
            // Each row is as wide as the table's column list and holds the same part in every
            // column: "a,b" with two columns gives rows [a, a] and [b, b].
            String[] row = new String[table.getColumnDefinitions().size()];
            Arrays.fill(row, part);
            rows.add(row);
        }
        return rows;
    }
}
