/*
 * Splits text with Commons CSV into a one-column table function, one row per field.
 */
package RenvaVio;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * DELIMITEDTABLE(text[, 'delimiter']): each field of the text, split at the delimiter (by default a
 * comma) and at line breaks, is a row of the function's one column; a field in double quotes may
 * hold the delimiter.
 */
class DelimitedTableFunction extends TableFunction {
    public DelimitedTableFunction(Cursor input, int index, AppliedTable table) {
        super(input, index, table);
    }

    @Override
    protected List<String[]> read(String text) throws Exception {
        List<String[]> rows = new ArrayList<String[]>();
        // argument(1, ",") is the optional delimiter, with a comma as the fallback. The DEFAULT
        // format handles double quotes, so a quoted field may hold the delimiter or a line break.
        for (CSVRecord record : CSVFormat.DEFAULT.builder().setDelimiter(argument(1, ",")).get().parse(new StringReader(text))) {
            // Records are flattened in reading order, so "a,b" followed by a line with "c" yields
            // three rows: a, b and c.
            for (String field : record) rows.add(new String[] { field });
        }
        return rows;
    }
}
