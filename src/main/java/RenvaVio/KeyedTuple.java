/*
 * Holds only a key string, fixed at construction and exposed through getKey.
 */
package RenvaVio;

/**
 * An entry found by its key, such as a name in a scope of NestedRowList.
 */
class KeyedTuple {
  private final String key;

  public KeyedTuple(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
