package RenvaVio;

/**
 * The value formatter SelectResolver hands a scalar function node; the SELECT engine formats no
 * values through it.
 */
class ValueFormatter {
}
