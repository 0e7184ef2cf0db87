/*
 * Holds a key and value that are set once in the constructor and then read through getters.
 */
package RenvaVio;

/**
 * A key/value entry (a header) of an ItemStore.
 */
public class KeyValueEntry {
  private final String key;
  private final String value;

  public KeyValueEntry(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
