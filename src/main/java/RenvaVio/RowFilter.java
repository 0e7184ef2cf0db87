/*
 * Predicate a cursor applies to each row to decide whether to keep it.
 */
package RenvaVio;

/**
 * A condition each row of a cursor must meet.
 */
public interface RowFilter {
  boolean accept(ResultRow row);
}
