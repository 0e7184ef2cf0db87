/*
 * Stores the amount as the SelectItem's expression, with no alias, so getAmount and getText both
 * read it from there.
 */
package RenvaVio;

/**
 * INTERVAL amount unit, an argument of the date-add functions (DATE_ADD(d, INTERVAL 2 MONTH)). It
 * wraps its amount, which is bound and evaluated like any other expression.
 */
class IntervalExpression extends SelectItem {
    private final IntervalUnit unit;

    public IntervalExpression(Expression amount, IntervalUnit unit) {
        super(amount, null);
        this.unit = unit;
    }

    public Expression getAmount() {
        return expression;
    }

    public IntervalUnit getUnit() {
        return unit;
    }

    @Override
    public String getText() {
        // For example, amount 2 and unit MONTH render as INTERVAL 2 MONTH.
        return "INTERVAL " + expression + " " + unit;
    }
}
