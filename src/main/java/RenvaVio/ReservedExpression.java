/*
 * Holds a reserved word as an expression whose SQL text, from toString, is the word exactly as
 * given.
 */
package RenvaVio;

/**
 * A reserved word used as a value. SelectResolver leaves it unbound.
 */
class ReservedExpression extends Expression {
    private final String word;

    public ReservedExpression(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        return word;
    }
}
