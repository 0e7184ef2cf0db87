/*
 * Holds a statement parameter as a literal that starts with a null value of unknown type and, once
 * bind is called, reports the bound value instead. Binding again replaces the earlier value.
 */
package RenvaVio;

/**
 * A ? parameter: a literal whose value the statement's caller gives before it runs. Its name is its
 * 1-based position among the statement's parameters; a named parameter (@name) keeps its name.
 */
class ParamValue extends Literal {
    private final String name;
    private LiteralValue bound;

    public ParamValue(String name) {
        super(new LiteralValue(DataType.UNKNOWN, null));
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Gives the parameter its value: a string, number or boolean (any other object as text), or null. */
    public void bind(Object value) {
        // The type follows the Java class: bind(5) gives NUMBER "5", bind(true) gives BOOLEAN
        // "true", and a date object gives STRING with its toString text.
        DataType type = value == null ? DataType.NULL : value instanceof Number ? DataType.NUMBER
                : value instanceof Boolean ? DataType.BOOLEAN : DataType.STRING;
        bound = new LiteralValue(type, value == null ? null : value.toString());
    }

    @Override
    public LiteralValue getValue() {
        return bound != null ? bound : super.getValue();
    }

    @Override
    public String getText() {
        return getValue().getText();
    }

    @Override
    public String toString() {
        // Before binding, a named parameter prints as its name, such as "@id", and a positional
        // one prints as "?".
        return bound != null ? super.toString() : name.startsWith("@") ? name : "?";
    }
}
