/*
 * An updategram in OR mode that inherits all of AndRequest's behavior.
 */
package RenvaVio;

/**
 * An updategram in OR mode: like AndRequest, it inserts the after values.
 */
class OrRequest extends AndRequest {
    public OrRequest(ParseContext dialect) {
        super(dialect);
    }
}
