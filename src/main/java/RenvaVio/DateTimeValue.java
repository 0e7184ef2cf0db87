package RenvaVio;

import java.time.LocalDateTime;

/**
 * A date and time of the script engine (a local date and time).
 */
public class DateTimeValue {
  private final LocalDateTime value;

  public DateTimeValue(LocalDateTime value) {
    this.value = value;
  }

  public static DateTimeValue now() {
    return new DateTimeValue(LocalDateTime.now());
  }

  /** The day of the month, 1 to 31. */
  public int getDay() {
    return value.getDayOfMonth();
  }
}
