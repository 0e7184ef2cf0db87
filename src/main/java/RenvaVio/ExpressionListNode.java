/*
 * Unnamed list node: because the name is empty, the inherited toSql prints (a, b).
 */
package RenvaVio;

/**
 * A list of values, as in IN (a, b), in a clause tree.
 */
class ExpressionListNode extends ExpressionNode {
    public ExpressionListNode(QueryNode parent) {
        super(parent, "");
    }

    /** Called once every item is attached. */
    public void complete() {
    }
}
