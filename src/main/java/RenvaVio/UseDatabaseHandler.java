/*
 * Handles a USE command: when the session knows the named database it stores the resolved name as
 * the session's current database and answers OK, otherwise it logs the failure and answers with an
 * error packet.
 */
package RenvaVio;

/*
 * Handle 'USE dbname'
 */
final class UseDatabaseHandler extends CommandHandler
{
    // Construction
    public UseDatabaseHandler(ServerAdapter adapter, ClientConnection cd)
    {
        super(adapter, cd);
    }

    @Override
    public Response executeUse(UseCommand q) throws Exception
    {
        logger.log(2,  session.getId(), 
            UseCommand.describe(q.getCommandType()) + " " + q.getDatabaseName());

        if (session.hasDatabase(q.getDatabaseName()))
        {
            // The stored name is the server's resolved form, not necessarily the text the client
            // sent.
            session.getState().database = session.getServer().databases.resolveName(q.getDatabaseName());

            OkPacket gr = new OkPacket(0, 0, 0, ErrorMessages.format("Database Changed."));

            return new OkResponse
                    (session, gr, false);
        }
        else
        {
            String msg = ErrorMessages.format("Unknown database '{0}'.",
                            new Object[] { q.getDatabaseName() });

            logger.log(0, session.getId(), msg);

            // Error code 1049 with SQLSTATE 42000 is sent for an unknown database.
            ErrorPacket exe = new ErrorPacket
                    (1049, "42000", msg);

            return new ErrorResponse(session, exe);
        }
    }
}
