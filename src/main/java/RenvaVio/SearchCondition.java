package RenvaVio;

/**
 * A condition of a WHERE, HAVING or ON clause.
 */
abstract class SearchCondition extends Expression {
}
