/*
 * Wraps a TypedValue as a Literal; only the value is passed to the superclass.
 */
package RenvaVio;

/**
 * A literal of a value with a JDBC type of its own (a TypedValue, such as a DATE); the kind is the
 * value's.
 */
class TypedLiteral extends Literal {
    public TypedLiteral(DataType type, TypedValue value) {
        super(value);
    }
}
