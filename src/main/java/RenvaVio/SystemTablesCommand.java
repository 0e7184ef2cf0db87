package RenvaVio;

/**
 * A SELECT whose first table is sys_tables, the list of tables (SysTables); it runs as any SELECT.
 */
class SystemTablesCommand extends SelectCommand {
}
