/*
 * Names under which system tables look up added columns; only the catalogs table has one.
 */
package RenvaVio;

/**
 * The names under which system tables look up added columns.
 */
final class Tables {
    public static final String CustomizedSysCatalogs = "sys_catalogs";

    private Tables() {
    }
}
