/*
 * Named DISTINCT, so the inherited toSql renders it as DISTINCT(...) over its children.
 */
package RenvaVio;

/**
 * DISTINCT(x) written as a function, in a clause tree.
 */
class DistinctNode extends ExpressionNode {
    public DistinctNode(FunctionCall call, QueryNode parent) {
        super(parent, "DISTINCT");
    }
}
