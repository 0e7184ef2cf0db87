/*
 * Adds no behaviour of its own; it is built as an UpdateStatement with the given parse context.
 */
package RenvaVio;

/**
 * An updategram with before and after images: UPDATE t SET the changed after values WHERE the
 * before values match.
 */
class QueryRequest extends UpdateStatement {
    public QueryRequest(ParseContext dialect) {
        super(dialect);
    }
}
