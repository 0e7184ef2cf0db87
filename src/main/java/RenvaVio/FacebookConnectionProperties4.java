package RenvaVio;

/**
 * The property table that DriverRegistry names for one of its other products. It uses the JDBC
 * table, as the code holds no table of its own for that product.
 */
class FacebookConnectionProperties4 extends FacebookPropertyList {
}
