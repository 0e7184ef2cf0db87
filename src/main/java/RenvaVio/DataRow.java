package RenvaVio;

/**
 * A row that clause-tree nodes are resolved with; the SELECT engine resolves no node with a row.
 */
interface DataRow {
}
