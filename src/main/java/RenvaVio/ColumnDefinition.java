/*
 * Holds a column's name and, for function columns, its java.sql.Types code, size, scale and value
 * path; it prints as its name.
 */
package RenvaVio;

import java.sql.Types;

/**
 * A column named in a column list, as in CREATE VIEW v (a, b), or declared in the WITH clause of
 * a table-valued function (name TYPE[(size[, scale])] ['path']) with its JDBC type, size, scale and
 * the path of its value.
 */
class ColumnDefinition extends SqlNode {
    private final String name;
    private final int type;
    private final int size;
    private final int scale;
    private final String path;

    public ColumnDefinition(String name) {
        // A name-only column defaults to VARCHAR with size and scale 0 and no path.
        this(name, Types.VARCHAR, 0, 0, null);
    }

    public ColumnDefinition(String name, int type, int size, int scale, String path) {
        this.name = name;
        this.type = type;
        // Size and scale are kept as given; no range is checked.
        this.size = size;
        this.scale = scale;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** The java.sql.Types code of the column. */
    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }

    /** Where the column's value is found in a row of the function, or null for the default place. */
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return name;
    }
}
