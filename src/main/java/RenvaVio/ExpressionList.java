/*
 * Ordered holder of a parenthesized list; toString renders each item's own SQL.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A parenthesized list of expressions, as in x IN (1, 2).
 */
class ExpressionList extends Expression {
    private final List<Expression> items = new ArrayList<Expression>();

    public void add(Expression item) {
        items.add(item);
    }

    public Expression[] getItems() {
        // Returns a new array on each call; changing it leaves the list unchanged.
        return items.toArray(new Expression[0]);
    }

    @Override
    public String toString() {
        // Example: items 1 and 2 give (1, 2); no items give ().
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < items.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(items.get(i));
        }
        return sb.append(')').toString();
    }
}
