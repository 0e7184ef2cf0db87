package RenvaVio;

/**
 * The "arcesb" product's property table. It uses the JDBC table, as the first commit holds no
 * table of its own for this product.
 */
class ConnectionProperties2 extends FacebookPropertyList {
}
