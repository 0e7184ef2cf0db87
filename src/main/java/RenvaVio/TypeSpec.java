/*
 * An immutable column type built on JDBC type codes; all four fields are fixed when it is
 * constructed.
 */
package RenvaVio;

/**
 * A column type: its JDBC type code, its size, its precision and its scale.
 */
final class TypeSpec {
    public final int dataType;
    public final int size;
    public final int precision;
    public final int scale;

    public TypeSpec(int dataType, int size, int precision, int scale) {
        this.dataType = dataType;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
    }
}
