/*
 * Each default method forwards to the other, so an override of either one is reached through both
 * names.
 */
package RenvaVio;

/**
 * Receives each item a script run or an operation pushes. The callback has two names; an
 * implementation overrides one of them.
 */
public interface ResultHandler {
  default void onResult(StatementVisitor visitor, PropertySet item) throws ActionException {
    emit(visitor, item);
  }

  default void emit(StatementVisitor visitor, PropertySet item) throws ActionException {
    onResult(visitor, item);
  }
}
