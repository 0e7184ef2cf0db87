/*
 * Holds two operand expressions and an operator, prints as "left operator right", and computes a
 * result from the operands' values.
 */
package RenvaVio;

import java.math.BigDecimal;

/**
 * left operator right, an arithmetic expression that a rewriter builds (DATE_SUB's -1 * amount).
 */
class BinaryExpression extends Expression {
    private final Operator operator;
    private final Expression left;
    private final Expression right;

    public BinaryExpression(Operator operator, Expression left, Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    /** The result for the values of the operands: NULL when one is NULL. */
    public Object evaluate(Object l, Object r) throws Exception {
        if (l == null || r == null) return null;
        try {
            // Each value is read from its trimmed text as a BigDecimal, so strings and numbers
            // both work: " 3" and -1 give -3.
            return new BigDecimal(l.toString().trim()).multiply(new BigDecimal(r.toString().trim()));
        } catch (NumberFormatException e) {
            // A value whose text is not a number, such as "abc", is reported through ErrorFactory
            // with the expression and both values.
            throw ErrorFactory.create("SqlStatement", "The expression {0} takes numbers: {1}, {2}.", new Object[] { this, l, r });
        }
    }

    @Override
    public String toString() {
        return left + " " + operator + " " + right;
    }
}
