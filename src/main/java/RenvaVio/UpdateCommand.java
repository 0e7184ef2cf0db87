/*
 * Runs a parsed UPDATE by merging the WHERE equalities and the SET values into one input map and
 * handing it to the table source as a MERGE; the count it returns becomes the update count.
 */
package RenvaVio;

import java.util.Map;

/**
 * UPDATE t SET ... [WHERE ...]: the script engine updates the row the WHERE equalities name, with
 * the new values; the update count is the number of rows it gives back.
 */
class UpdateCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        UpdateStatement update = scanner.getUpdate();
        Map<String, Object> inputs = SelectCommand.equalities(update.getWhere(), update.getTable(), true);
        // SET values go in after the WHERE keys, so a column named in both takes its new value.
        for (ColumnAssignment a : update.getAssignments()) inputs.put(a.getColumn(), DataModificationStatement.valueOf(a.getValue()));
        TableSource source = new TableSource(connection);
        source.setTable(update.getTable());
        updateCount = source.modify(TableSource.MERGE, inputs);
        return null;
    }
}
