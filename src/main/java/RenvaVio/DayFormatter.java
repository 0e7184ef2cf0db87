/*
 * Attribute formatter that parses the value as a date and returns its day of the month as a
 * decimal string. The optional first parameter is the input format, and the current time is also
 * passed to the parser.
 */
package RenvaVio;

/**
 * Returns the day component, expressed as a value between 1 and 31, of the date represented by the attribute value.<br><br>
 */
public class DayFormatter extends FormatterBase implements AttributeFormatter {
  public DayFormatter() {
  }

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + PlatformUtils.getDisplayName(this) + "([inputformat])]' desc='Returns the day component, expressed as a value between 1 and 31, of the date represented by the attribute value.'>" +
        "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
        "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
        "<output desc='The number representation of the day of the month.'/>" +
        "</rsb:info>";
  }

  @Override
  public String format(String value, String[] parameters) throws ActionException {
    try {
      String inputformat = null;

      if (parameters != null && parameters.length > 0) {
        inputformat = parameters[0];
      }

      return PlatformUtils.formatInt(PlatformUtils.parseDate(value, DateTimeValue.now(), inputformat).getDay());
    } catch (Exception ex) {
      // Any failure in parsing or formatting becomes an ActionException named after this
      // formatter, carrying only the cause's message.
      throw new ActionException(PlatformUtils.getDisplayName(this), PlatformUtils.getErrorMessage(ex));
    }
  }

  /**
   * Formats parameters[0] as the value with no input format, so parameters must be non-null and
   * hold at least one element.
   */
  public String formatFirst(String[] parameters) throws ActionException {
    return format(parameters[0], new String[0]);
  }
}
