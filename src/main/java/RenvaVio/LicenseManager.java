/*
 * Answers licence queries with fixed values: the description is constant text, getSerialNumber
 * always throws with that same text, and a single Telemetry instance is shared.
 */
package RenvaVio;

/**
 * The licence state of the driver. No licence is ever installed, so every answer reports that none is.
 */
final class LicenseManager {
  private static final String NO_LICENSE = "No license is installed.";
  /**
   * This instance is created when the class loads and returned to every caller, so all callers
   * share the same Telemetry.
   */
  private static final Telemetry TELEMETRY = new Telemetry();

  private LicenseManager() {
  }

  /** The description of the installed licence. */
  public static String getLicenseDesc() {
    return NO_LICENSE;
  }

  /**
   * The serial number of the installed licence; the arrays (may be null) would receive more of its
   * state.
   *
   * @throws Exception always, since no licence is installed.
   */
  public static String getSerialNumber(boolean[] flags, boolean[] states, int[] numbers) throws Exception {
    throw new Exception(NO_LICENSE);
  }

  /** The usage telemetry of the driver. */
  public static Telemetry getTelemetryInstance() {
    return TELEMETRY;
  }
}
