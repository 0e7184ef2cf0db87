/*
 * An ORDER BY item, keeping its expression and direction.
 */
package RenvaVio;

/**
 * An ORDER BY item: an expression, a select alias or a 1-based select position, ascending or
 * descending.
 */
class OrderItem extends SqlNode {
    private final Expression expression;
    private final boolean descending;

    public OrderItem(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public Expression getExpression() {
        return expression;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public String toString() {
        // Ascending is the default in SQL, so only DESC is printed.
        return expression + (descending ? " DESC" : "");
    }
}
