package RenvaVio;

/**
 * The context the engine hands to an operation: the calling script run, the operation's inputs,
 * and the handler that receives each item the operation pushes.
 */
public class InsightClient implements ActionContext {
  private final StatementVisitor visitor;
  private final ResultRow input;
  private final ResultHandler handler;
  private PropertySet output = new PropertySet();
  private String prefix = "";

  public InsightClient(StatementVisitor visitor, ResultRow input, ResultHandler handler) {
    this.visitor = visitor;
    this.input = input;
    this.handler = handler;
  }

  @Override
  public void beginItem(String prefix) {
    this.prefix = prefix == null || prefix.isEmpty() ? "" : prefix + ":";
    output = new PropertySet();
  }

  public StatementVisitor getVisitor() {
    return visitor;
  }

  @Override
  public String getInput(String name) {
    return input.getValue(name);
  }

  @Override
  public ResultRow getInputs() {
    return input;
  }

  /** "file.service" is the local file system. */
  @Override
  public Object getService(String name) {
    return "file.service".equals(name) ? new LocalFileService() : null;
  }

  /** A relative path is taken from the working directory. */
  @Override
  public String resolvePath(String path) {
    return PlatformUtils.normalizePath(path, false);
  }

  @Override
  public void setAttribute(String name, String value) {
    output.setValue(prefix + name, value);
  }

  @Override
  public void setIndexedOutput(String name, String value, int index) {
    output.setValue(name + "#" + (index + 1), value);
  }

  @Override
  public void setOutput(String name, String value) {
    output.setValue(name, value);
  }

  @Override
  public void pushItem(String title, String description) throws ActionException {
    PropertySet item = output;
    output = new PropertySet();
    if (handler != null) {
      handler.emit(visitor, item);
    }
  }
}
