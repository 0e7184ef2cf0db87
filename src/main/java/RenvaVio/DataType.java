/*
 * Classifies a literal value; DateValue, for one, reports STRING.
 */
package RenvaVio;

/**
 * The kind of a literal value.
 */
enum DataType {
    UNKNOWN,
    NULL,
    BOOLEAN,
    STRING,
    NUMBER
}
