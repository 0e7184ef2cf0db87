package RenvaVio;

/**
 * A server-side function bound to the one table its arguments read, in a clause tree.
 */
class ServerFunctionNode extends ExpressionNode {
    private final TableRef table;

    public ServerFunctionNode(FunctionCall call, QueryNode parent, TableRef table) {
        super(parent, call.getName());
        this.table = table;
    }

    public TableRef getTable() {
        return table;
    }
}
