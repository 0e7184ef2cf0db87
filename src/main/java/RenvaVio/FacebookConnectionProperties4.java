package RenvaVio;

/**
 * The "sync" product's property table. It uses the JDBC table, as the first commit holds no
 * table of its own for this product.
 */
class FacebookConnectionProperties4 extends FacebookPropertyList {
}
