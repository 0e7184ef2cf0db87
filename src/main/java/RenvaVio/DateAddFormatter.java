/*
 * Implements the dateadd attribute formatter. getInfo describes its parameters, and format parses
 * the value with ToDateFormatter, shifts it and writes it back through ToDateFormatter.
 */
package RenvaVio;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * dateadd(unit, number[, format]): the date value moved by a number of units (Year, Month, Week,
 * Day, Hour, Minute, Second), written in the format (by default yyyy-MM-dd'T'HH:mm:ss).
 */
public class DateAddFormatter implements AttributeFormatter {
  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | dateadd(unit, number[, format])]' desc='Adds a number of date units to a date value.'>"
        + "<input name='unit' desc='Year, Month, Week, Day, Hour, Minute or Second.' required='true'/>"
        + "<input name='number' desc='The number of units to add; negative to subtract.' required='true'/>"
        + "<input name='format' desc='The output format.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws ActionException {
    // Fewer than two parameters fail before the value is parsed.
    if (params.length < 2) {
      throw new ActionException("dateadd", "dateadd needs a unit and a number.");
    }
    LocalDateTime date = ToDateFormatter.parse(value, null);
    long number;
    ChronoUnit unit;
    try {
      number = Long.parseLong(params[1].trim());
      // The unit is upper-cased and given an S to match ChronoUnit, so Day becomes DAYS. A bad
      // number and a bad unit both throw IllegalArgumentException (NumberFormatException is a
      // subclass), which is caught below.
      unit = ChronoUnit.valueOf(params[0].trim().toUpperCase() + "S");
    }
    catch (IllegalArgumentException e) {
      throw new ActionException("dateadd", "Invalid dateadd arguments: " + params[0] + ", " + params[1] + ".");
    }
    // A third parameter, when given, is the output format; otherwise null selects
    // ToDateFormatter.write's default.
    return ToDateFormatter.write(date.plus(number, unit), params.length > 2 ? params[2] : null);
  }
}
