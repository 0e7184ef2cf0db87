package RenvaVio;

/**
 * The "asteria" product's property table. It uses the JDBC table, as the first commit holds no
 * table of its own for this product.
 */
class ConnectionProperties4 extends FacebookPropertyList {
}
