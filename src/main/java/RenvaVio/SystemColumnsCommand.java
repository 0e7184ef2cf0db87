package RenvaVio;

/**
 * A SELECT whose first table is sys_columns, the list of columns (SysColumns); it runs as any SELECT.
 */
class SystemColumnsCommand extends SelectCommand {
}
