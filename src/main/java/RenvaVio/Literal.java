package RenvaVio;

/**
 * A literal in a statement: a string, a number, TRUE/FALSE or NULL.
 */
class Literal extends Expression {
    private final LiteralValue value;

    public Literal(LiteralValue value) {
        this.value = value;
    }

    public Literal(DataType type, String text) {
        this(new LiteralValue(type, text));
    }

    @Override
    public LiteralValue getValue() {
        return value;
    }

    public String getText() {
        return value.getText();
    }

    @Override
    public String toString() {
        LiteralValue value = getValue();
        if (value.getText() == null) return "NULL";
        return value.getType() == DataType.STRING ? "'" + value.getText().replace("'", "''") + "'" : value.getText();
    }
}
