/*
 * Stores one parameter name with either a text value or a list of nested entries; getValue returns
 * only the text, so a nested group reads as null.
 */
package RenvaVio;

/**
 * A named parameter value: a text, or a list of nested entries (an Oracle descriptor's
 * NAME=(N=v)(N=v) groups).
 */
class ParamEntry {
  String name;
  Object value;

  public ParamEntry() {
  }

  public ParamEntry(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  /** The text value; null when the entry holds nested entries. */
  public String getValue() {
    return value instanceof String ? (String) value : null;
  }
}
