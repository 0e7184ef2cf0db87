/*
 * Gives the current instant as Instant.toString writes it: ISO-8601 in UTC, with only as many
 * fraction digits as needed.
 */
package RenvaVio;

/**
 * Timestamps as text.
 */
public final class TimestampUtils {
  private TimestampUtils() {
  }

  /** The current time in ISO-8601 form, e.g. "2024-05-01T10:00:00.123Z". */
  public static String now() {
    return java.time.Instant.now().toString();
  }
}
