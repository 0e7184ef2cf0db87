/*
 * A mutable sign-in POST: a URL (empty until set), a body type (form-encoded unless changed), and
 * a timeout read from the connection settings.
 */
package RenvaVio;

/**
 * An HTTP request of a sign-in: its URL and the type of its body, sent with the connection's
 * timeout (the settings' getHttpSettings).
 */
public class WebRequest {
  private final ConnectionProperties3 settings;
  private String contentType = "application/x-www-form-urlencoded";
  private String url = "";

  public WebRequest(ConnectionProperties3 settings) {
    this.settings = settings;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /** The connection's Timeout in seconds (60 without a connection). */
  public int getTimeout() {
    // WebTransport applies the timeout only when it is positive, so a value of 0 or below sends
    // the request with no timeout.
    return settings == null ? 60 : settings.getInt("Timeout", 60);
  }
}
