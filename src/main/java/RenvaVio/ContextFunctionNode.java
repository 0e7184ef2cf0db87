/*
 * Clause-tree node for a session-dependent function; the constructor keeps only the parent and the
 * name, ignoring session and context.
 */
package RenvaVio;

/**
 * A function whose value comes from the session and the query context, in a clause tree. No such
 * function is defined yet, so NAME matches no call.
 */
class ContextFunctionNode extends ExpressionNode {
    public static final String NAME = null;

    public ContextFunctionNode(String name, QueryNode parent, Session session, QueryContext context) {
        super(parent, name);
    }
}
