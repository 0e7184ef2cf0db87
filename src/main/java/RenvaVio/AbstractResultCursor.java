/*
 * Subclasses set columnMetas and then call initColumns, so that columns lines up with columnMetas
 * index for index. A column's converter turns text into a typed value through
 * ScriptCursor.toValue, then rounds doubles to a scale and can shift timestamps to GMT. The closed
 * flag and the warning owner are kept here for subclasses to use.
 */
package RenvaVio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * The base of the engine's cursors that build their rows: the result columns (columnMetas), the
 * converter of each column's text values, the connection, and the owner that collects warnings.
 */
abstract class AbstractResultCursor implements Cursor {
    protected final ConnectionProperties3 connection;
    protected final Owner owner;
    /**
     * getColumns returns this array itself, not a copy.
     */
    protected ColumnInfo[] columnMetas;
    /**
     * Parallel to columnMetas: columns[i] converts the values of columnMetas[i].
     */
    protected Column[] columns;
    protected boolean closed;

    protected AbstractResultCursor(ConnectionProperties3 connection, Owner owner) {
        this.connection = connection;
        this.owner = owner;
    }

    /** Whether the cursor can move to any row. */
    public abstract boolean isScrollable() throws Exception;

    /** Moves to a row by its number; false when the cursor cannot. */
    public abstract boolean absolute(int n) throws Exception;

    /** The number of the current row, from 0. */
    public abstract int getRow();

    /** The value of a column as a java.sql.Types type; -99 takes the column's own type. */
    public abstract Object getObject(int n, int type) throws Exception;

    @Override
    public ColumnInfo[] getColumns() {
        return columnMetas;
    }

    @Override
    public void close() throws Exception {
        // Only sets the flag. Nothing is released here.
        closed = true;
    }

    /** Gives each column of columnMetas its converter. */
    protected void initColumns() {
        // Must run after columnMetas is set, because a null columnMetas throws
        // NullPointerException here.
        columns = new Column[columnMetas.length];
        for (int i = 0; i < columns.length; i++) columns[i] = new Column();
    }

    /** A date or time type: a value that does not convert gives a warning and null instead of an error. */
    protected boolean isLenientType(int type) {
        return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
    }

    /** What collects the warnings of a cursor. */
    interface Owner {
        WarningList getWarnings();
    }

    /** A result column as the cursor reads it. */
    protected static final class Column {
        final Converter converter = new Converter();
    }

    /** Turns text into the Java value of a JDBC type. */
    protected static final class Converter {
        /** A double is rounded to a scale above 0; with convertToGmt a date and time is taken as local time and given in GMT. */
        Object convert(String value, int type, int scale, boolean convertToGmt) throws Exception {
            Object v = ScriptCursor.toValue(value, type);
            // BigDecimal.valueOf works from the double's decimal text, so 2.345 at scale 2 rounds
            // HALF_UP to 2.35. A scale of 0 or less leaves the double as it is, and values that
            // are not doubles ignore the scale.
            if (v instanceof Double && scale > 0) return BigDecimal.valueOf((Double) v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
            if (v instanceof Timestamp && convertToGmt) {
                // Reads the wall-clock value in the system's default zone and returns the wall
                // clock of the same instant in UTC. For example, 12:00 in a UTC+2 zone becomes
                // 10:00.
                return Timestamp.valueOf(((Timestamp) v).toLocalDateTime().atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
            }
            return v;
        }
    }
}
