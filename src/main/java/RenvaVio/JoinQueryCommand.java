package RenvaVio;

/**
 * A SELECT on more than one table; SelectCommand joins them.
 */
class JoinQueryCommand extends SelectCommand {
}
