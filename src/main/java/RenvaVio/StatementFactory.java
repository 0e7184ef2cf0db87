/*
 * Declares the one factory call that turns statement text into a command for a connection.
 */
package RenvaVio;

/**
 * Makes the command of a statement text: command type 1 is SQL text, 4 a procedure call.
 */
interface StatementFactory {
    SqlCommand create(ConnectionProperties3 connection, int commandType, String sql) throws Exception;
}
