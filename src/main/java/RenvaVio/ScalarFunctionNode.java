/*
 * Clause-tree node for a scalar function call, created with its parent and name.
 */
package RenvaVio;

/**
 * A scalar function evaluated per value, in a clause tree.
 */
class ScalarFunctionNode extends ExpressionNode {
    public ScalarFunctionNode(FunctionCall call, FunctionBinding binding, String name, QueryNode parent,
            ValueFormatter formatter) {
        super(parent, name);
    }
}
