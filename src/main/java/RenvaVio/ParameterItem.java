/*
 * A StoreItem under another type; construction passes name and value unchanged.
 */
package RenvaVio;

/**
 * An item that is a parameter of the store's first instruction.
 */
public class ParameterItem extends StoreItem {
  public ParameterItem(String name, Object value) {
    super(name, value);
  }
}
