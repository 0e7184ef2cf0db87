package RenvaVio;

/**
 * An aggregate in a clause tree.
 */
interface AggregateNode {
    /** True when the aggregate accepts * as its argument, as COUNT(*) does. */
    boolean allowsStar();
}
