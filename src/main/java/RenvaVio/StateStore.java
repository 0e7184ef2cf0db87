package RenvaVio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the operations of one statement share across its pages ("tokenlist", ...).
 */
public class StateStore {
  private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

  public StateStore(Object logger) {
  }

  public Object get(String name) {
    return values.get(name);
  }

  public void put(String name, Object value) {
    values.put(name, value);
  }
}
