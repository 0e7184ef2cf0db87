/*
 * Extends StatementVisitor with a public Options object whose two flags the host sets. The
 * operation set is passed to the base constructor.
 */
package RenvaVio;

/**
 * The state of a script run that a host starts, with the host's options for it.
 */
public class ServerSession extends StatementVisitor {
  public final Options options = new Options();

  public static class Options {
    public boolean isProvider;
    public boolean isShared;
  }

  public ServerSession(OperationSet operations) {
    super(operations);
  }
}
