package RenvaVio;

/**
 * The transaction a paged result runs in; the driver runs none.
 */
public interface Transaction {
}
