package RenvaVio;

/**
 * Turns the values of scalar functions into text.
 */
class ValueFormatter {
    public String format(Object value) {
        return value == null ? null : value.toString();
    }
}
