/*
 * Runs a parsed DELETE: it builds a DeleteOperation from the scanner's delete node, stores its row
 * count in updateCount and returns no cursor.
 */
package RenvaVio;

/**
 * DELETE FROM t [WHERE ...], run by DeleteOperation.
 */
class DeleteCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        DeleteOperation delete = new DeleteOperation();
        delete.init(connection, scanner.getDelete(), TableSource.DELETE);
        updateCount = delete.execute();
        return null;
    }
}
