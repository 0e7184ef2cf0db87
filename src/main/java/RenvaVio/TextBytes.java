/*
 * Turns text into bytes in two ways: UTF-8 for encoded output, and ISO-8859-1 for raw output,
 * where each character up to U+00FF becomes one byte and any higher character is replaced by '?'.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of script output text: encoded (UTF-8), or raw (one byte per character, as ISO-8859-1).
 */
public final class TextBytes {
  private TextBytes() {
  }

  public static byte[] encode(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] encodeRaw(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }
}
