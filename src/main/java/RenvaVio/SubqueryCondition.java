/*
 * Holds the SELECT of a subquery condition and prints it in parentheses, as it would appear in SQL
 * text.
 */
package RenvaVio;

/**
 * A condition on a subquery (EXISTS or IN a SELECT). The parser does not read subquery conditions
 * yet; SelectResolver binds them when they are given.
 */
class SubqueryCondition extends SearchCondition {
    private final SelectStatement select;

    public SubqueryCondition(SelectStatement select) {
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
