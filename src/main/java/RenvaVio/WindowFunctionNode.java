/*
 * An expression node for a window function call, named after the call and keeping it; instances
 * come only from create.
 */
package RenvaVio;

/**
 * A window function (TumblingWindow, HoppingWindow, _ROW_NUMBER_) in a clause tree.
 */
class WindowFunctionNode extends ExpressionNode {
    private final FunctionCall call;

    private WindowFunctionNode(FunctionCall call, QueryNode parent) {
        super(parent, call.getName());
        this.call = call;
    }

    public static ExpressionNode create(FunctionCall call, QueryNode parent) {
        return new WindowFunctionNode(call, parent);
    }

    public FunctionCall getCall() {
        return call;
    }
}
