/*
 * Adds nothing to InsertStatement and only passes the parse context on.
 */
package RenvaVio;

/**
 * An updategram with only an after image: INSERT INTO t (columns) VALUES (the after values).
 */
class AndRequest extends InsertStatement {
    public AndRequest(ParseContext dialect) {
        super(dialect);
    }
}
