/*
 * Each default method calls its partner, so a statement overriding one of a pair gets the other;
 * one overriding neither recurses until the stack overflows.
 */
package RenvaVio;

/**
 * A script statement, bound to the element it was parsed from. accept runs it against the state of
 * one script run. The run, name and write methods each have two names; a statement overrides one of
 * each pair.
 */
public interface ScriptStatement {
  default void accept(StatementVisitor visitor) throws ServiceException {
    process(visitor);
  }

  default void process(StatementVisitor visitor) throws ServiceException {
    accept(visitor);
  }

  /** The keyword as the script spells it, such as rsb:print. */
  default String getName() {
    return getKeyword();
  }

  default String getKeyword() {
    return getName();
  }

  /** Writes the statement as code (a JavaCodeWriter) or as its keyword. */
  default void write(OutputWriter writer) throws ServiceException {
    accept(writer);
  }

  default void accept(OutputWriter writer) throws ServiceException {
    write(writer);
  }
}
