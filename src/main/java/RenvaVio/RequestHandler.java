/*
 * Single callback that is given the session to prepare; failures propagate as ActionException.
 */
package RenvaVio;

/**
 * Prepares a session for a statement before its script runs.
 */
public interface RequestHandler {
  void handle(ServerSession session) throws ActionException;
}
