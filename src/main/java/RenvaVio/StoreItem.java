/*
 * Pairs a name with a value of any type; both are fixed when the item is made.
 */
package RenvaVio;

/**
 * A named item of an ItemStore.
 */
public class StoreItem {
  private final String name;
  private final Object value;

  public StoreItem(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }
}
