/*
 * execute never returns a cursor. It always throws, with the scanner's ALTER text as the message
 * argument.
 */
package RenvaVio;

/**
 * ALTER USER or ALTER DATABASE, which the driver does not run; the error shows the statement with
 * its secrets masked (AlterStatementText).
 */
class AlterCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        throw ErrorFactory.create("SqlStatement", "This kind of statement is not supported: {0}",
                new Object[] { scanner.getAlter() });
    }
}
