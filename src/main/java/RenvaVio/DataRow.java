package RenvaVio;

/**
 * A row that clause-tree nodes read their values from, by column name.
 */
interface DataRow {
    Object getValue(String column) throws Exception;
}
