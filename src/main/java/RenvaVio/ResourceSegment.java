/*
 * Each row received overwrites value, so after a request it holds the identifier's value from the
 * last row, or null.
 */
package RenvaVio;

/**
 * One value of a request's rows: collectResult keeps the value of the attribute named by identifier (a
 * property, or "count") from the row it receives.
 */
public class ResourceSegment implements ResourceHandle {
  public String identifier;
  public String value;

  @Override
  public void collectResult(ResultRow row) {
    value = row.getValue(identifier);
  }
}
