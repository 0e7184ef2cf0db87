/*
 * Five operators whose text ComparisonCondition stores and matches in getComparisonOperator.
 */
package RenvaVio;

/**
 * A comparison operator of a condition, with its SQL text.
 */
enum ComparisonOperator {
    EQUAL("="),
    SMALLER("<"),
    SMALLER_EQUAL("<="),
    BIGGER(">"),
    BIGGER_EQUAL(">=");

    public final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }
}
