package RenvaVio;

/**
 * The item that a script run hands to its result handlers when it pushes a row.
 */
public class PropertySet extends ResultRow {
  public PropertySet() {
  }
}
