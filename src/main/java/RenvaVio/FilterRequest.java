/*
 * Adds nothing to DeleteNode; it only passes the parse context on to the parent constructor.
 */
package RenvaVio;

/**
 * An updategram with only a before image: DELETE FROM t WHERE the before values match.
 */
class FilterRequest extends DeleteNode {
    public FilterRequest(ParseContext dialect) {
        super(dialect);
    }
}
