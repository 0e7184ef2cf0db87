/*
 * The defaults form two loops: getInfo and getDescription call each other, and format, evaluate
 * and execute call one another in a ring. An implementation that overrides none of a loop recurses
 * until the stack overflows. Overriding only evaluate, for example, lets format reach it directly
 * and execute reach it through format.
 */
package RenvaVio;

/**
 * A formatter of script templates, "[value | name(params)]": it turns the value (null for an
 * attribute that does not exist) into its result. The info and the formatting method have several
 * names; a formatter overrides one of each.
 */
public interface AttributeFormatter {
  /** The formatter's info: its usage, inputs and output, in rsb:info form. */
  default String getInfo() {
    return getDescription();
  }

  default String getDescription() {
    return getInfo();
  }

  default String format(String value, String[] params) throws ActionException {
    return evaluate(value, params);
  }

  default String evaluate(String value, String[] params) throws ActionException {
    return execute(params, new String[] { value });
  }

  /** The function form: the parameters first, then the value in an array of one. */
  default String execute(String[] params, String[] values) throws ActionException {
    return format(values[0], params);
  }
}
