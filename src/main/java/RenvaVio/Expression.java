/*
 * Base of parsed SQL expressions: literal subclasses override getValue, and all others inherit
 * null.
 */
package RenvaVio;

/**
 * A parsed SQL expression. toString() gives its SQL text.
 */
abstract class Expression extends SqlNode {
    /** The literal value of the expression, or null when it is not a literal. */
    public LiteralValue getValue() {
        return null;
    }
}
