/*
 * Arithmetic operators that rewriters put into expressions, each printing its SQL symbol.
 */
package RenvaVio;

/**
 * The arithmetic operators of expressions that the rewriters build.
 */
enum Operator {
    MULTIPLY("*");

    private final String symbol;

    Operator(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
