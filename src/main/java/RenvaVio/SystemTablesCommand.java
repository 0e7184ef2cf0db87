package RenvaVio;

/**
 * A statement kind that the driver does not support; running it fails (see SqlCommand).
 */
class SystemTablesCommand extends SqlCommand {
}
