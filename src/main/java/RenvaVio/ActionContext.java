package RenvaVio;

/**
 * What an operation sees of the script run that called it: its inputs, and the output item it
 * fills and pushes as one result item.
 */
public interface ActionContext {
  String getInput(String name) throws ActionException;

  void setOutput(String name, String value) throws ActionException;

  /** Emits the output item filled so far and starts a new one. */
  void pushItem(String title, String description) throws ActionException;
}
