/*
 * An immutable AND/OR node of a parsed condition that holds both operands and the operator.
 */
package RenvaVio;

/**
 * Two conditions joined by AND or OR.
 */
class LogicalCondition extends SearchCondition {
    private final Expression left;
    private final LogicalOperator operator;
    private final Expression right;

    public LogicalCondition(Expression left, LogicalOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public String toString() {
        // Always parenthesized, so nesting survives printing: a AND (b OR c) prints as (a AND (b
        // OR c)), because the inner condition wraps itself.
        return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
    }
}
