/*
 * Takes the parsed CREATE statement from the scanner and stores it in the connection's parse
 * context. It then reports zero rows changed and returns no cursor.
 */
package RenvaVio;

/**
 * CREATE LOCAL VIEW: the view is kept on the connection, and later statements on that connection
 * read it like a table.
 */
class LocalCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        CreateViewStatement view = scanner.getCreate();
        connection.getParseContext().addView(view);
        updateCount = 0;
        return null;
    }
}
