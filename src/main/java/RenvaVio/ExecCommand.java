package RenvaVio;

/**
 * EXEC p [@a =] value, ...: runs the stored procedure like ProcedureCommand.
 */
class ExecCommand extends ProcedureCommand {
}
