package RenvaVio;

/**
 * Receives status messages.
 */
public interface StatusListener {

  /**
   * Called for a status message.
   *
   * @param code The code of the status message.
   * @param description The text of the status message.
   */
  void onStatus(int code, String description);
}
