/*
 * A clause-tree node that passes only its function name and its parent to ExpressionNode.
 */
package RenvaVio;

/**
 * A function of the select list that the driver evaluates on each result row, in a clause tree.
 */
class LocalFunctionNode extends ExpressionNode {
    public LocalFunctionNode(String name, QueryNode parent) {
        super(parent, name);
    }
}
