package RenvaVio;

/**
 * A script statement, bound to the element it was parsed from. accept runs it against the state of
 * one script run.
 */
public interface ScriptStatement {
  void accept(StatementVisitor visitor) throws ServiceException;
}
