package RenvaVio;

/**
 * A formatter of script templates, "[value | name(params)]": it turns the value (null for an
 * attribute that does not exist) into its result.
 */
public interface AttributeFormatter {
  /** The formatter's info: its usage, inputs and output, in rsb:info form. */
  String getInfo();

  String format(String value, String[] params) throws ActionException;
}
