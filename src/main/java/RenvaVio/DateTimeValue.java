/*
 * Wraps a mutable LocalDateTime for the script engine and SQL functions, with conversions to and
 * from java.sql timestamps, Unix seconds taken at offset zero, and text. Parsing goes through
 * ToDateFormatter, and formatting goes through DateTimeFormatter with English names. addDays and
 * setNanos replace the held value in place, so every holder of the same instance sees the change.
 */
package RenvaVio;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Locale;

/**
 * A date and time of the script engine (a local date and time); the SQL functions take and give
 * dates as this too. Unix times are taken as UTC.
 */
public class DateTimeValue {
  /**
   * Reassigned by addDays and setNanos; everything else only reads it.
   */
  private LocalDateTime value;

  /** The current date and time. */
  public DateTimeValue() {
    this(LocalDateTime.now());
  }

  public DateTimeValue(LocalDateTime value) {
    this.value = value;
  }

  public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
    this(LocalDateTime.of(year, month, day, hour, minute, second));
  }

  public void addDays(int days) {
    value = value.plusDays(days);
  }

  public static DateTimeValue now() {
    return new DateTimeValue(LocalDateTime.now());
  }

  /** The date and time of a date value of a row (a java.sql.Date, Time or Timestamp). */
  public static DateTimeValue of(java.util.Date date) {
    // A Timestamp is used as it is, so its nanoseconds survive; any other Date goes through its
    // millisecond time.
    return new DateTimeValue((date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime())).toLocalDateTime());
  }

  /** Reads a date, or a date and time, in one of the usual ISO and US forms. */
  public static DateTimeValue parse(String text) throws ActionException {
    return new DateTimeValue(ToDateFormatter.parse(text, null));
  }

  public void setNanos(long nanos) {
    // withNano accepts only 0 to 999999999 and throws outside that range.
    value = value.withNano((int) nanos);
  }

  /**
   * The date in a pattern of .NET-style fields: yyyy, yy, MMM, MM, dddd (day name), ddd, dd, HH,
   * hh, h, mm, ss, ffffff (microseconds), a (AM or PM) and zzz (the local offset, +01:00); names
   * are English.
   */
  public String format(String pattern) {
    // dddd is replaced before ddd so a day name is not turned into EEE plus a stray d; for
    // example, 'dddd, dd MMM' becomes 'EEEE, dd MMM'.
    String java = pattern.replace("dddd", "EEEE").replace("ddd", "EEE").replace("ffffff", "SSSSSS");
    // A LocalDateTime has no offset, so a pattern with zzz is formatted on the value placed in the
    // system default zone, where xxx prints the offset as +01:00.
    return pattern.contains("zzz") ? value.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(java.replace("zzz", "xxx"), Locale.ENGLISH))
        : value.format(DateTimeFormatter.ofPattern(java, Locale.ENGLISH));
  }

  /** The date and time of a Unix time in seconds (UTC). */
  public static DateTimeValue fromTime(long seconds, boolean utc) {
    // Seconds are taken at offset zero; for example, 86400 gives midnight at the start of the
    // second day of 1970.
    return new DateTimeValue(LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC));
  }

  /** The date as yyyy-MM-dd. */
  public String getDate() {
    return format("yyyy-MM-dd");
  }

  public int getMonth() {
    return value.getMonthValue();
  }

  /** The day of the month, 1 to 31. */
  public int getDay() {
    return value.getDayOfMonth();
  }

  public int getHour() {
    return value.getHour();
  }

  public int getDayOfYear() {
    return value.getDayOfYear();
  }

  /** The week of the year, weeks starting on Sunday: week 1 holds January 1st. */
  public int getWeekOfYear() {
    // With a minimum of one day, the week holding January 1 is week 1 even if it has a single day.
    // For example, when January 1 is a Saturday, January 2 starts week 2.
    return value.get(WeekFields.of(DayOfWeek.SUNDAY, 1).weekOfYear());
  }

  /** The day of the week, 0 for Sunday to 6 for Saturday. */
  public int getDayOfWeek() {
    // DayOfWeek numbers Monday 1 to Sunday 7, so modulo 7 maps Sunday to 0 and leaves the others
    // unchanged.
    return value.getDayOfWeek().getValue() % 7;
  }

  /** The Unix time in seconds. */
  public long getSeconds() {
    // Read at offset zero, like fromTime, so fromTime(s, u).getSeconds() returns s.
    return value.toEpochSecond(ZoneOffset.UTC);
  }

  /** The time of day as HH:mm:ss. */
  public String getTime() {
    return format("HH:mm:ss");
  }

  /** Reads a date, or a date and time, in a format (Java's pattern letters). */
  public static DateTimeValue parseFormatted(String text, String format) throws ActionException {
    return new DateTimeValue(ToDateFormatter.parse(text, format));
  }

  /** Reads a date, or a date and time, in one of the usual ISO and US forms. */
  public DateTimeValue parse(String text, boolean strict, boolean utc) throws ActionException {
    return parse(text);
  }

  public LocalDateTime toLocalDateTime() {
    return value;
  }

  public Timestamp toTimestamp() {
    // Timestamp.valueOf keeps the nanoseconds of the value.
    return Timestamp.valueOf(value);
  }

  @Override
  public String toString() {
    // Prints in Timestamp's form, with a space between date and time and with fractional seconds.
    return toTimestamp().toString();
  }
}
