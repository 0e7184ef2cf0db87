package RenvaVio;

/**
 * The data access a host gives the scripts of a connection, handed to operations as "dataaccess".
 */
public interface DataAccess {
}
