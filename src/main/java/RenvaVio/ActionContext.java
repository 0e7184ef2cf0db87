/*
 * Inputs are read by name, and a value with several entries is reached by index. Output values
 * build up in one current item until it is pushed, and pushing starts a fresh item. An operation
 * can run other operations from inside: queryOperation keeps their pushed items, runAction drops
 * them, and invoke routes them into an output item. Host objects such as services, the connection
 * and the query are reached by name through getService and getProperty.
 */
package RenvaVio;

/**
 * What an operation sees of the script run that called it: its inputs, and the output item it
 * fills and pushes as one result item.
 */
public interface ActionContext {
  /** Adds a message with a title to the output of the script run (for JDBC, a warning of the connection). */
  void addMessage(String title, String text) throws ActionException;

  /** Starts a new output item whose attributes (setAttribute) take the namespace prefix. */
  void beginItem(String prefix);

  /**
   * Reads one input by name. For an input with several values, getValueAt and getValueCount reach
   * the others.
   */
  String getInput(String name) throws ActionException;

  /** The value at an index (from 0) of an input that has several. */
  String getValueAt(String name, int index);

  /** The number of values of an input. */
  int getValueCount(String name);

  /** All the inputs, as one item. */
  ResultRow getInputs();

  /** A service of the host by name ("file.service": the FileService), or null. */
  Object getService(String name);

  /** A file path as the host resolves it. */
  String resolvePath(String path);

  /** Sets prefix:name of the item begun by beginItem. */
  void setAttribute(String name, String value) throws ActionException;

  /** Sets the value at a position (from 0) of an output that has several: "name#(index + 1)". */
  void setIndexedOutput(String name, String value, int index) throws ActionException;

  /**
   * Sets a single named output of the current item. For an output with several values,
   * setIndexedOutput adds a position suffix, so index 2 writes name#3.
   */
  void setOutput(String name, String value) throws ActionException;

  /** The output item filled so far. */
  ResultRow getOutputItem();

  /** Adds a value to the output item ("name#" adds to name). */
  void addValue(String name, String value);

  /** Hands an object to the host under a name (as an attribute of the run). */
  void setObject(String name, Object value);

  /** Emits the output item filled so far and starts a new one. */
  void pushItem(String title, String description) throws ActionException;

  /** A new, empty item. */
  ResultRow newItem();

  /** The output item filled so far, as a row whose record (newRecord) is that item. */
  RequestLogEntry getLogEntry();

  /** The rsb:info of the table the statement's query names (see ResourceManager.getMetadata), or null. */
  java.util.List<ResultRow> getMetadata() throws ActionException;

  /**
   * What the host hands to operations by name: "connection" (the ConnectionProperties3), "query"
   * (the QueryDefinition of the statement), "parameters" (the statement's values); null for another.
   */
  Object getProperty(String propName);

  /** Runs another operation with the inputs given and returns the items it pushes. */
  ResultRow[] queryOperation(InsightAction op, ResultRow conditions) throws ActionException;

  /** Runs another operation with the inputs given; the items it pushes are dropped. */
  void runAction(InsightAction op, ResultRow inputs) throws ActionException;

  /** Runs another operation with the inputs; it fills the info, and the output gets each item it pushes. */
  void invoke(String operation, ResultRow input, TableInfo info, ResultRow output) throws ActionException;

  /**
   * The same as the four-argument invoke with a null output. The info is still filled.
   */
  default void invoke(String operation, ResultRow input, TableInfo info) throws ActionException {
    invoke(operation, input, info, null);
  }
}
