/*
 * Builds a clause-tree node named after the function call; the node is created from the parent and
 * that name alone.
 */
package RenvaVio;

/**
 * A server-side function bound to the one table its arguments read, in a clause tree.
 */
class ServerFunctionNode extends ExpressionNode {
    public ServerFunctionNode(FunctionCall call, QueryNode parent, TableRef table) {
        super(parent, call.getName());
    }
}
