/*
 * Holds named values in a concurrent map that only get reads; the logger argument is not kept.
 */
package RenvaVio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the operations of one statement share across its pages ("tokenlist", ...). No operation of
 * this driver stores one, so the store stays empty.
 */
public class StateStore {
  private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

  public StateStore(Object logger) {
  }

  /**
   * A null name throws NullPointerException, because ConcurrentHashMap allows no null keys.
   */
  public Object get(String name) {
    return values.get(name);
  }
}
