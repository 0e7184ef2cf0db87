package RenvaVio;

/**
 * The resolution of a subquery.
 */
class ResolvedSubquery extends ResolvedStatement {
}
