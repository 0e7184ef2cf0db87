/*
 * Forward-only row cursor: call next() until it returns false, read columns of the current row by
 * zero-based index, then close(). getObject(n, sqlType) builds on getObject(n).
 */
package RenvaVio;

/**
 * The engine's forward cursor over the rows of a result. Column indexes start at 0.
 */
interface Cursor {
  /** Moves to the next row; false when there is none. */
  boolean next() throws Exception;

  /** The value of a column of the current row. */
  Object getObject(int n) throws Exception;

  /** The value of a column as a java.sql.Types type: VARCHAR (12) gives it as text, any other type as getObject does. */
  default Object getObject(int n, int sqlType) throws Exception {
    Object value = getObject(n);
    // With VARCHAR an Integer 5 becomes "5"; null stays null, and any other type returns the raw
    // value.
    return sqlType == java.sql.Types.VARCHAR && value != null ? value.toString() : value;
  }

  /** The result's columns, in order. */
  ColumnInfo[] getColumns() throws Exception;

  void close() throws Exception;

  /** The number of rows the cursor reads at a time; 0 when it has no such size. */
  default int getFetchSize() throws Exception {
    return 0;
  }

  /** Hands the listener the status messages of the cursor's source; a cursor without any ignores it. */
  default void setListener(StatusListener listener) {
  }
}
