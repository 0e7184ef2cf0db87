/*
 * Implements the def attribute formatter, which substitutes a fallback for null or empty input.
 */
package RenvaVio;

/**
 * def([default]): the value, or the default ("" when not given) for a missing or empty value.
 */
public class DefaultFormatter implements AttributeFormatter {
  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | def([default])]' desc='Returns the default for a missing or empty value.'>"
        + "<input name='default' desc='The value to return; empty when not given.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] params) {
    // Any non-empty value is kept as given, even one of whitespace only.
    if (value != null && value.length() > 0) {
      return value;
    }
    // Only the first parameter is used; any others are ignored.
    return params.length > 0 ? params[0] : "";
  }
}
