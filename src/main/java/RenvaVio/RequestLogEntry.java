/*
 * Wraps a PropertySet as a row by passing it to ResultRow's sharing constructor and keeping the
 * reference. It also holds complete and mutable flags that only the setters change.
 */
package RenvaVio;

/**
 * A row over a pushed item: it shares the item's attributes and records whether the row is
 * complete and whether its reader may change it.
 */
public class RequestLogEntry extends ResultRow {
  private final PropertySet properties;
  private boolean complete;
  private boolean mutable;

  public RequestLogEntry(PropertySet properties) {
    // A new entry starts incomplete, and mutable starts false.
    this(properties, false);
  }

  public RequestLogEntry(PropertySet properties, boolean complete) {
    super(properties);
    this.properties = properties;
    this.complete = complete;
  }

  public PropertySet getProperties() {
    return properties;
  }

  /** The item to fill as this entry's record: the item the entry is over. */
  public PropertySet newRecord() {
    // No new object is made: this is the same item that getProperties returns.
    return properties;
  }

  public void setComplete(boolean complete) {
    this.complete = complete;
  }

  public void setMutable(boolean mutable) {
    this.mutable = mutable;
  }
}
