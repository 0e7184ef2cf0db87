package RenvaVio;

/**
 * What an operation sees of the script run that called it: its inputs, and the output item it
 * fills and pushes as one result item.
 */
public interface ActionContext {
  String getInput(String name) throws ActionException;

  /** All the inputs, as one item. */
  ResultRow getInputs();

  /** A service of the host by name ("file.service": the FileService), or null. */
  Object getService(String name);

  /** A file path as the host resolves it. */
  String resolvePath(String path);

  void setOutput(String name, String value) throws ActionException;

  /** Emits the output item filled so far and starts a new one. */
  void pushItem(String title, String description) throws ActionException;
}
