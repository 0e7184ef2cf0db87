package RenvaVio;

/**
 * A data source of a connection, in a chain of sources.
 */
interface SourceNode {
    /** The next source of the chain, or null. */
    SourceNode getNextSource() throws Exception;
}
