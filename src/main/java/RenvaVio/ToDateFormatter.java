package RenvaVio;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * todate([format[, inputformat]]): the value read as a date (the current time for an empty value)
 * and written in the format, by default yyyy-MM-dd'T'HH:mm:ss.
 */
public class ToDateFormatter implements AttributeFormatter {
  static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
  /**
   * Tried in order: an offset written as +02:00 or Z, an offset written as +0200, no offset, then
   * a space in place of T; a fraction, when present, must have three digits.
   */
  private static final String[] DATE_TIME_FORMATS = {
    "yyyy-MM-dd'T'HH:mm:ss[.SSS]XXX", "yyyy-MM-dd'T'HH:mm:ss[.SSS]Z", "yyyy-MM-dd'T'HH:mm:ss[.SSS]", "yyyy-MM-dd HH:mm:ss[.SSS]"
  };
  private static final String[] DATE_FORMATS = { "yyyy-MM-dd", "MM/dd/yyyy" };

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | todate([format[, inputformat]])]' desc='Reads the value as a date (now when empty) and writes it in the format.'>"
        + "<input name='format' desc='The output format.' default=\"yyyy-MM-dd'T'HH:mm:ss\"/>"
        + "<input name='inputformat' desc='The format of the value; detected when not given.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws ActionException {
    // An empty or null value stands for the current local time, so no parsing runs and no parse
    // error can occur.
    LocalDateTime date = value == null || value.isEmpty() ? LocalDateTime.now() : parse(value, params.length > 1 ? params[1] : null);
    return write(date, params.length > 0 ? params[0] : null);
  }

  static String write(LocalDateTime date, String format) {
    // A null or empty format falls back to DEFAULT_FORMAT; an invalid pattern makes ofPattern
    // throw IllegalArgumentException.
    return date.format(DateTimeFormatter.ofPattern(format == null || format.isEmpty() ? DEFAULT_FORMAT : format));
  }

  /** Reads a date or date and time in the given format, or in one of the usual ISO and US forms. */
  static LocalDateTime parse(String value, String format) throws ActionException {
    String text = value.trim();
    if (format != null && !format.isEmpty()) {
      try {
        return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(format));
      }
      catch (DateTimeParseException e) {
        // A format without time fields, such as yyyy-MM-dd, fails as a date-time and is then read
        // as a date at midnight; if that also fails, the DateTimeParseException reaches the caller
        // instead of an ActionException.
        return LocalDate.parse(text, DateTimeFormatter.ofPattern(format)).atStartOfDay();
      }
    }
    for (String f : DATE_TIME_FORMATS) {
      try {
        // Forms that end in an offset read it and then drop it without converting, so
        // T10:00:00+02:00 gives 10:00.
        return f.endsWith("X") || f.endsWith("Z")
            ? OffsetDateTime.parse(text, DateTimeFormatter.ofPattern(f)).toLocalDateTime()
            : LocalDateTime.parse(text, DateTimeFormatter.ofPattern(f));
      }
      catch (DateTimeParseException e) {
        // try the next form
      }
    }
    for (String f : DATE_FORMATS) {
      try {
        // Date-only forms give midnight, and a slash form is read as month, day, year only after
        // every ISO form has failed.
        return LocalDate.parse(text, DateTimeFormatter.ofPattern(f)).atStartOfDay();
      }
      catch (DateTimeParseException e) {
        // try the next form
      }
    }
    // Reached only when no form fits; the message quotes the untrimmed value.
    throw new ActionException("todate", "The value '" + value + "' is not a valid date.");
  }
}
