/*
 * Wraps a SELECT used where a value is expected and prints it in parentheses.
 */
package RenvaVio;

/**
 * A SELECT used as a value. The parser does not read subquery values yet; SelectResolver binds them
 * when they are given.
 */
class SubqueryExpression extends Expression {
    private final SelectStatement select;

    public SubqueryExpression(SelectStatement select) {
        this.select = select;
    }

    public SelectStatement getSelect() {
        return select;
    }

    @Override
    public String toString() {
        return "(" + select + ")";
    }
}
