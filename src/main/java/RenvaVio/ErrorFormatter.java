/*
 * Stateless: one shared ObjectMapper parses the replies, and HttpRequestAction.first does the path
 * lookup.
 */
package RenvaVio;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Arrays;

/**
 * The text of an error whose message may be a service's error reply: for the "json" format, a
 * message that is a JSON reply gives the message found at the message paths (below a "json" root,
 * as "/json/error/message"), followed by the code at the code paths in parentheses. Any other
 * message is kept as it is. The prefix goes before it.
 */
public final class ErrorFormatter {
  private static final ObjectMapper JSON = new ObjectMapper();

  private ErrorFormatter() {
  }

  /** userAgent names the client whose request failed and subCodePaths (none given) a sub-code; neither is part of the text. */
  public static String format(String userAgent, String format, String prefix, String message, String[] messagePaths,
      String[] codePaths, String[] subCodePaths) {
    String text = message;
    if ("json".equalsIgnoreCase(format) && message != null) {
      try {
        // The reply is wrapped under a "json" key so the configured paths start at /json; readTree
        // throws an IOException subtype for text that is not JSON.
        JsonNode reply = JSON.createObjectNode().set("json", JSON.readTree(message));
        String found = HttpRequestAction.first(reply, messagePaths == null ? null : Arrays.asList(messagePaths));
        String code = HttpRequestAction.first(reply, codePaths == null ? null : Arrays.asList(codePaths));
        // If the message paths yield "Bad key" and the code paths "401", the text is "Bad key
        // (401)"; a code found without a message leaves the original text.
        if (found != null) {
          text = found + (code == null ? "" : " (" + code + ")");
        }
      }
      catch (IOException e) {
        // not a JSON reply: the message as it is
      }
    }
    return PlatformUtils.nullToEmpty(prefix) + text;
  }
}
