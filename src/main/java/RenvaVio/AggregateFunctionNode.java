/*
 * The node keeps the call's name in upper case, so allowsStar matches COUNT and COUNT_BIG whatever
 * case the query used.
 */
package RenvaVio;

/**
 * An aggregate function call (COUNT, SUM, ...) in a clause tree.
 */
class AggregateFunctionNode extends AggregateScopeNode implements AggregateNode {
    public AggregateFunctionNode(FunctionCall call, QueryNode parent) {
        super(parent, call.getName().toUpperCase());
    }

    @Override
    public boolean allowsStar() {
        return StringUtil.isSame(name, AggregateNames.COUNT) || StringUtil.isSame(name, AggregateNames.COUNT_BIG);
    }
}
