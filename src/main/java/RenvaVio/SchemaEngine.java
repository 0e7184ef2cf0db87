/*
 * Creates script-running sessions over one shared OperationSet. The constructor makes a first
 * session, which createDefaultOperations returns on every call, while createSession builds a new
 * session each time.
 */
package RenvaVio;

/**
 * Makes the sessions that run scripts, all with one operation registry.
 */
public class SchemaEngine {
  /** The session made together with the engine, for the statement that builds it. */
  public DataSession cachedSession;
  private final OperationSet operations;

  public SchemaEngine(Object parent, String libraryDirectory, OperationSet operations, int flags) {
    this.operations = operations;
    this.cachedSession = createSession();
  }

  /** The session made together with the engine. */
  public DataSession createDefaultOperations() {
    return cachedSession;
  }

  public DataSession createSession() {
    return new DataServiceRequest(new ServerSession(operations));
  }
}
