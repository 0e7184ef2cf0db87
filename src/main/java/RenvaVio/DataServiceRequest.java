/*
 * Adapts a ServerSession to the DataSession interface by forwarding every call to it, so
 * attributes set here are read back from that session, and files and operations run against its
 * state.
 */
package RenvaVio;

/**
 * The session of one statement, over the state of its script run.
 */
public class DataServiceRequest implements DataSession {
  private final ServerSession session;

  public DataServiceRequest(ServerSession session) {
    this.session = session;
  }

  public ServerSession getServerSession() {
    return session;
  }

  @Override
  public void runFile(String path) throws ActionException {
    // Parsing comes first; execute then runs what was parsed against the wrapped session.
    ObjectReader reader = new ObjectReader(path);
    reader.parse();
    reader.execute(session);
  }

  /** Runs an operation with the session's _input and pushes every item it pushes. */
  @Override
  public void run(InsightAction operation) throws ActionException {
    session.run(operation, session.getItem("_input", true), StatementVisitor.PUSH);
  }

  @Override
  public Object getAttribute(String name) {
    return session.getAttribute(name);
  }

  @Override
  public void setAttribute(String name, Object value) {
    session.setAttribute(name, value);
  }
}
