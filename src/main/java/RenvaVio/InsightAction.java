/*
 * The contract for operations that scripts call: execute does the work through the context, and
 * getSpec may describe the operation's inputs and outputs.
 */
package RenvaVio;

/**
 * An operation that scripts call by name (rsb:call op="..." and rsb:push op="..."): it reads its
 * inputs from the context and pushes its result items through it.
 */
public interface InsightAction {
  void execute(ActionContext context) throws ServiceException;

  /** The operation's rsb:info (its inputs, with their defaults, and its outputs); null when it has none. */
  default String getSpec() {
    return null;
  }
}
