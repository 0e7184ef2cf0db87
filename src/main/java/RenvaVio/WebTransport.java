/*
 * Posts a sign-in request's body as UTF-8 through one shared JDK HttpClient, using the request's
 * URL, content type and timeout, and returns the reply body as text. A status of 400 or higher, an
 * I/O failure, a bad URL and an interruption all come back as an ActionException.
 */
package RenvaVio;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Sends the requests of a sign-in with the JDK's HTTP client.
 */
public class WebTransport {
  /**
   * One static client is reused for every request from every instance.
   */
  private static final HttpClient CLIENT = HttpClient.newHttpClient();

  /**
   * Sends the POST and gives the reply's body; a reply with an HTTP error status raises an
   * ActionException with the status as its code and the body as its message.
   */
  public String send(PostRequest post) throws ActionException {
    WebRequest request = post.getRequest();
    try {
      HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl()))
          .header("Content-Type", request.getContentType())
          .POST(HttpRequest.BodyPublishers.ofString(post.getBody(), StandardCharsets.UTF_8));
      if (request.getTimeout() > 0) {
        builder.timeout(Duration.ofSeconds(request.getTimeout()));
      }
      HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
      // A status below 400, including a 3xx, is treated as success and its body is returned.
      if (response.statusCode() >= 400) {
        throw new ActionException(String.valueOf(response.statusCode()), response.body());
      }
      return response.body();
    }
    catch (IOException | IllegalArgumentException e) {
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so that callers can still see the interruption after the
      // exception.
      Thread.currentThread().interrupt();
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
  }
}
