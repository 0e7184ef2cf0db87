/*
 * Runs a parsed INSERT by pairing each column name with its value in an ordered map and handing
 * the map to a TableSource as a POST. The count that comes back becomes updateCount, and no cursor
 * is returned.
 */
package RenvaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INSERT INTO t (columns) VALUES (values): the script engine inserts the row; the update count is
 * the number of rows it gives back.
 */
class InsertCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        InsertStatement insert = scanner.getInsert();
        Map<String, Object> inputs = new LinkedHashMap<String, Object>();
        for (int i = 0; i < insert.getValues().size(); i++) {
            String column = insert.getColumnNames().get(i);
            // A statement with no column list has null names, so it is rejected before any row is
            // sent.
            if (column == null) {
                throw ErrorFactory.create("SqlStatement", "INSERT needs the list of its columns: {0}", new Object[] { scanner.getSql() });
            }
            inputs.put(column, DataModificationStatement.valueOf(insert.getValues().get(i)));
        }
        TableSource source = new TableSource(connection);
        source.setTable(insert.getTable());
        source.setStatement(insert);
        updateCount = source.modify(TableSource.POST, inputs);
        return null;
    }
}
