/*
 * A clause-tree node that passes a function name and its parent to ExpressionNode.
 */
package RenvaVio;

/**
 * A function that SelectResolver treats by its name alone, in a clause tree. No such function is
 * defined yet, so NAME matches no call.
 */
class NamedFunctionNode extends ExpressionNode {
    public static final String NAME = null;

    public NamedFunctionNode(String name, QueryNode parent) {
        super(parent, name);
    }
}
