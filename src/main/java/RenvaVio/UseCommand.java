/*
 * A parsed USE statement that carries the target database name. getCommandType always reports USE,
 * and describe writes any kind as its enum constant name.
 */
package RenvaVio;

/**
 * USE name: switches a server session to another database (UseDatabaseHandler).
 */
class UseCommand extends StatementBase {
    private final String databaseName;

    public UseCommand(ParseContext dialect, String databaseName) {
        super(dialect);
        this.databaseName = databaseName;
    }

    /** The statement's keyword, as the server logs it. */
    public static String describe(StatementKind kind) {
        // For USE this gives "USE".
        return kind.name();
    }

    public StatementKind getCommandType() {
        return StatementKind.USE;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
