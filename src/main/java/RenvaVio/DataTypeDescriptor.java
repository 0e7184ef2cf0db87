/*
 * Supplies the per-type precision and scale defaults that TypeDescriptorBase consults, and sizes
 * columns against the connection's configured maximum.
 */
package RenvaVio;

import java.sql.Types;

/**
 * The column types of a connection, under its size settings (TypeDescriptorBase): the numeric types
 * take their usual decimal precision, and no type has a scale unless one is given or configured.
 */
final class DataTypeDescriptor extends TypeDescriptorBase {
    static {
        // Runs once when the class loads, giving the base class's shared defaults an instance
        // built without connection properties.
        defaults = new DataTypeDescriptor(null);
    }

    DataTypeDescriptor(ConnectionProperties3 properties) {
        super(properties);
    }

    @Override
    protected int getDefaultPrecision(int datatype) {
        // Precision counts decimal digits; for example, INTEGER gets 10 because its largest value,
        // 2147483647, has ten digits.
        switch (datatype) {
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.FLOAT:
                return 7;
            case Types.DOUBLE:
                return 15;
            case Types.DECIMAL:
                return 38;
            case Types.BOOLEAN:
                return 1;
            default:
                // Types not listed, such as VARCHAR or DATE, get 0.
                return 0;
        }
    }

    @Override
    protected int getDefaultScale(int datatype) {
        return 0;
    }

    /** The size of a column: the type's default for -1, within MaximumColumnSize when checked. */
    @Override
    public int resolveSize(int sqlType, int size, boolean check) {
        // For example, size -1 with INTEGER takes getDefaultColumnSize's value. Size 500 with
        // check on and maximumColumnSize 255 returns 255. A maximum of -1 means no cap.
        int resolved = size == -1 ? getDefaultColumnSize(sqlType) : size;
        return check && maximumColumnSize != -1 ? Math.min(resolved, maximumColumnSize) : resolved;
    }
}
