/*
 * Runs several parsed statements one after another, gives all of them the same parameters, and
 * returns the last statement's cursor and update count.
 */
package RenvaVio;

/**
 * Several statements of one text, run in order. The result is that of the last one; the rows of
 * the others are read and dropped.
 */
class BatchCommand extends SqlCommand {
    private final SqlCommand[] commands;

    public BatchCommand(ConnectionProperties3 connection, SqlCommand[] commands) {
        init(connection);
        this.commands = commands;
    }

    @Override
    public void setParameters(java.util.Map<Integer, Object> values) throws Exception {
        for (SqlCommand command : commands) command.setParameters(values);
    }

    @Override
    public Cursor execute() throws Exception {
        Cursor last = null;
        for (SqlCommand command : commands) {
            // Each earlier cursor is closed before the next statement runs. With no statements,
            // null is returned and updateCount is left as it was.
            if (last != null) last.close();
            last = command.execute();
            updateCount = command.getUpdateCount();
        }
        return last;
    }
}
