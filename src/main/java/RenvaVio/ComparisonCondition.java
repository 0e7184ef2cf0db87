/*
 * A comparison of a left operand and an optional right operand, kept as operator text. The enum
 * constructor stores that enum's text, so both constructors give the same string form.
 */
package RenvaVio;

/**
 * A comparison of two operands. The operator is one of =, <>, !=, <, <=, >, >=, LIKE, NOT LIKE, IN,
 * NOT IN (the right operand is then an ExpressionList), IS NULL and IS NOT NULL (no right operand).
 */
class ComparisonCondition extends SearchCondition {
    private final Expression left;
    private final String operator;
    private final Expression right;

    public ComparisonCondition(Expression left, String operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ComparisonCondition(Expression left, ComparisonOperator operator, Expression right) {
        this(left, operator.text, right);
    }

    public Expression getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    /** The operator, when it is one of ComparisonOperator's; else null. */
    public ComparisonOperator getComparisonOperator() {
        // The match is exact and case-sensitive over the five enum operators; LIKE, IN, <> and the
        // IS forms give null.
        for (ComparisonOperator op : ComparisonOperator.values()) {
            if (op.text.equals(operator)) return op;
        }
        return null;
    }

    public Expression getRight() {
        return right;
    }

    /** The name of the column on the left, or null when the left operand is not a column. */
    public String getColumnName() {
        // Only a ColumnReference on the left counts; a column on the right is not reported.
        return left instanceof ColumnReference ? ((ColumnReference) left).getName() : null;
    }

    @Override
    public String toString() {
        // A missing right operand prints nothing after the operator, so x IS NULL stays "x IS
        // NULL".
        return left + " " + operator + (right == null ? "" : " " + right);
    }
}
