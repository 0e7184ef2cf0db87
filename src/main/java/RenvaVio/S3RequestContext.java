/*
 * Captures the clock once, when current() is called, so every amzDate call for one request gives
 * the same stamp.
 */
package RenvaVio;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * The context of one S3 request: the time it is signed at.
 */
public final class S3RequestContext {
  private static final DateTimeFormatter AMZ_DATE =
    DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

  private final Instant time;

  private S3RequestContext(Instant time) {
    this.time = time;
  }

  public static S3RequestContext current() {
    return new S3RequestContext(Instant.now());
  }

  /** The signing time as the x-amz-date header writes it. */
  public String amzDate() {
    return AMZ_DATE.format(time);
  }
}
