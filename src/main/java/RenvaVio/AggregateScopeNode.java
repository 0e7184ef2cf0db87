/*
 * Its one rule, isAggregate returning true, is inherited by every subclass, AggregateFunctionNode
 * among them.
 */
package RenvaVio;

/**
 * A node whose arguments are read per group rather than per row.
 */
abstract class AggregateScopeNode extends ExpressionNode {
    protected AggregateScopeNode(QueryNode parent, String name) {
        super(parent, name);
    }

    @Override
    public boolean isAggregate() {
        return true;
    }
}
