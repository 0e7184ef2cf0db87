/*
 * Wraps a LiteralValue as a statement expression. It can be built from a value, from a kind and
 * text, or from a parsed token, and it can be printed back as SQL text or mapped to a JDBC type
 * code.
 */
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

    /** The literal of a string or number token. */
    public Literal(SqlToken token) {
        // Only a NUMBER token gives a NUMBER value; every other token kind becomes a STRING
        // holding the token's text unchanged.
        this(token.type == TokenType.NUMBER ? DataType.NUMBER : DataType.STRING, token.text);
    }

    @Override
    public LiteralValue getValue() {
        return value;
    }

    public String getText() {
        return value.getText();
    }

    public DataType getLiteralType() {
        return getValue().getType();
    }

    /** The JDBC type of the value: a TypedValue's own, else VARCHAR, NUMERIC, BOOLEAN or NULL by its kind. */
    public int getSqlType() {
        LiteralValue v = getValue();
        if (v instanceof TypedValue) return ((TypedValue) v).getSqlType();
        switch (v.getType()) {
            case STRING:
                return java.sql.Types.VARCHAR;
            case NUMBER:
                return java.sql.Types.NUMERIC;
            case BOOLEAN:
                return java.sql.Types.BOOLEAN;
            default:
                return java.sql.Types.NULL;
        }
    }

    @Override
    public String toString() {
        LiteralValue value = getValue();
        // A null text prints as NULL whatever the kind, so the value from LiteralValue.empty()
        // also prints as NULL.
        if (value.getText() == null) return "NULL";
        // Only STRING values are quoted, with inner quotes doubled: O'Neil becomes 'O''Neil'.
        // Numbers and booleans print their text bare.
        return value.getType() == DataType.STRING ? "'" + value.getText().replace("'", "''") + "'" : value.getText();
    }
}
