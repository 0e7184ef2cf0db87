/*
 * Holds a WebRequest and the body text sent with it in a POST; the body starts empty until setBody
 * replaces it.
 */
package RenvaVio;

/**
 * A POST of a WebRequest with its body.
 */
public class PostRequest {
  private final WebRequest request;
  private String body = "";

  public PostRequest(WebRequest request) {
    this.request = request;
  }

  public WebRequest getRequest() {
    return request;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }
}
