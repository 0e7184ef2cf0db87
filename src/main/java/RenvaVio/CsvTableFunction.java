/*
 * Parses CSV text with Apache Commons CSV into rows laid out in the table's column order.
 */
package RenvaVio;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * CSVTABLE(csv): the first line of the text names the fields and each further line is a row. A
 * column takes the field that its path names, by default the field of its own name (ignoring case);
 * a field in double quotes may hold commas and line breaks.
 */
class CsvTableFunction extends TableFunction {
    public CsvTableFunction(Cursor input, int index, AppliedTable table) {
        super(input, index, table);
    }

    @Override
    protected List<String[]> read(String text) throws Exception {
        // An empty setHeader takes the names from the first record, which is then skipped, and
        // names match ignoring case.
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).setIgnoreHeaderCase(true).get();
        ItemList<ColumnDefinition> columns = table.getColumnDefinitions();
        List<String[]> rows = new ArrayList<String[]>();
        for (CSVRecord record : format.parse(new StringReader(text))) {
            String[] row = new String[columns.size()];
            for (int i = 0; i < row.length; i++) {
                // A column with a path reads the field its path names; with the header Name,Age, a
                // column called age reads the second field.
                String name = columns.get(i).getPath() != null ? columns.get(i).getPath() : columns.get(i).getName();
                // A field missing from the header, or from a short record, gives null.
                row[i] = record.isSet(name) ? record.get(name) : null;
            }
            rows.add(row);
        }
        return rows;
    }
}
