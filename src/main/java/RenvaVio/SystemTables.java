/*
 * Maps a table name, compared without regard to case, to a new instance of the system table the
 * driver computes for it. Each create call builds a fresh object, and a name with no match gives
 * null so the caller can fall back to other sources. isSystemTable is wider than create: any name
 * starting with sys_ counts, including names for which create returns null.
 */
package RenvaVio;

/**
 * The system tables by name.
 */
final class SystemTables {
    private SystemTables() {
    }

    /** The system table of that name, or null when the name is not one the driver computes. */
    public static SystemTable create(String name) throws Exception {
        if ("sys_sqlinfo".equalsIgnoreCase(name)) return new SqlInfoTable();
        if ("sys_catalogs".equalsIgnoreCase(name)) return new CatalogsTable();
        if ("sys_keycolumns".equalsIgnoreCase(name)) return new SysKeyColumns();
        if (isTablesView(name)) return new SysTables();
        if (isColumnsView(name)) return new SysColumns();
        return null;
    }

    /** A table that describes the driver itself (sys_ and a name: these classes and the bundled sys_ scripts). */
    public static boolean isSystemTable(String name) {
        return name.toLowerCase().startsWith("sys_");
    }

    /** sys_tables, the list of tables. */
    public static boolean isTablesView(String name) {
        return "sys_tables".equalsIgnoreCase(name);
    }

    /** sys_columns, the list of columns. */
    public static boolean isColumnsView(String name) {
        return "sys_columns".equalsIgnoreCase(name);
    }
}
