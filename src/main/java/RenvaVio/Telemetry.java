package RenvaVio;

/**
 * Usage telemetry of the driver. No telemetry endpoint can be reached, so it records and sends
 * nothing.
 */
final class Telemetry {
}
