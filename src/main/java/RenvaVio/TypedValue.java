/*
 * Stores the value as text under DataType.STRING and keeps the JDBC type code apart, which
 * getSqlType reports.
 */
package RenvaVio;

/**
 * A literal's value with a JDBC type of its own (a DATE or TIMESTAMP literal).
 */
class TypedValue extends LiteralValue {
    public static final int DEFAULT = 0;

    private final int sqlType;

    public TypedValue(int sqlType, Object value, int flags) {
        super(DataType.STRING, String.valueOf(value));
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }
}
