/*
 * Copies a table of parameters into the session's _input row each time handle runs, writing one
 * value per name or one per element of a collection.
 */
package RenvaVio;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Puts the statement's parameters (WHERE values, inserted values, procedure inputs) into the
 * _input item of its session; a list gives one value per element.
 */
public class ParameterHandler implements RequestHandler {
  private final Hashtable<?, ?> parameters;

  public ParameterHandler(QueryDefinition query, Hashtable<?, ?> parameters, int behavior) {
    this.parameters = parameters;
  }

  @Override
  public void handle(ServerSession session) {
    if (parameters == null) {
      return;
    }
    ResultRow input = session.getItem("_input", true);
    for (Map.Entry<?, ?> e : parameters.entrySet()) {
      String name = String.valueOf(e.getKey());
      // Clearing the name first makes a handled parameter replace earlier values. An empty
      // collection therefore leaves the name with no value, and a null element is written as
      // "null".
      input.removeValue(name);
      if (e.getValue() instanceof Collection) {
        for (Object value : (Collection<?>)e.getValue()) {
          input.addValue(name, String.valueOf(value));
        }
      }
      else {
        input.addValue(name, String.valueOf(e.getValue()));
      }
    }
  }
}
