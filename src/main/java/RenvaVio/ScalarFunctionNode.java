package RenvaVio;

/**
 * A scalar function evaluated per value, in a clause tree.
 */
class ScalarFunctionNode extends ExpressionNode {
    private final FunctionBinding binding;

    public ScalarFunctionNode(FunctionCall call, FunctionBinding binding, String name, QueryNode parent,
            ValueFormatter formatter) {
        super(parent, name);
        this.binding = binding;
    }

    public FunctionBinding getBinding() {
        return binding;
    }
}
