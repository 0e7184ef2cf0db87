package RenvaVio;

/**
 * An operation that scripts call by name (rsb:call op="..." and rsb:push op="..."): it reads its
 * inputs from the context and pushes its result items through it.
 */
public interface InsightAction {
  void execute(ActionContext context) throws ActionException;
}
