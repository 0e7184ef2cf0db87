/*
 * Callback that receives each row an operation's requests return.
 */
package RenvaVio;

/**
 * Receives the rows an operation's requests give back.
 */
public interface ResourceHandle {
  void collectResult(ResultRow row) throws ServiceException;
}
