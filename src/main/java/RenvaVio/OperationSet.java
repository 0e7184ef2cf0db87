/*
 * Maps the names that scripts call to operation classes, and creates a fresh instance per call.
 */
package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The operation registry: the names scripts call, mapped to the operation classes.
 */
public class OperationSet {
  /**
   * Case-insensitive, so names that differ only in case share one entry.
   */
  private final Map<String, Class<? extends InsightAction>> operations =
      new TreeMap<String, Class<? extends InsightAction>>(String.CASE_INSENSITIVE_ORDER);

  public void register(String name, Class<? extends InsightAction> operation) {
    // Registering a name that is already present replaces its class.
    operations.put(name, operation);
  }

  /** The registered names and their classes, in order of name. */
  public Map<String, Class<? extends InsightAction>> getOperations() {
    // A read-only view; changes go through register.
    return java.util.Collections.unmodifiableMap(operations);
  }

  /** A new instance of the operation registered under the name, or null. */
  public InsightAction create(String name) throws ActionException {
    Class<? extends InsightAction> c = operations.get(name);
    // Every call creates a new instance.
    return c == null ? null : ObjectFactory.create(c);
  }
}
