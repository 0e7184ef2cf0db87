/*
 * Holds the one operand of a negated search condition and prints it as NOT followed by the
 * operand's text.
 */
package RenvaVio;

/**
 * NOT condition.
 */
class NotCondition extends SearchCondition {
    private final Expression operand;

    public NotCondition(Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return operand;
    }

    @Override
    public String toString() {
        return "NOT " + operand;
    }
}
