/*
 * Declares storage for named items and for key/value entries; subclasses choose the storage, and
 * listing or removing items may throw.
 */
package RenvaVio;

/**
 * A named set of items plus a list of key/value entries.
 */
public abstract class ItemStore {
  public abstract void addItem(StoreItem item);

  public abstract String[] getNames() throws Exception;

  public abstract void removeItem(String name) throws Exception;

  public abstract StoreItem findItem(String name);

  public abstract String[] getKeys() throws Exception;

  public abstract void addKeyValue(KeyValueEntry kv);

  public abstract void removeKeyValue(String key);

  public abstract KeyValueEntry findKeyValue(String key);
}
