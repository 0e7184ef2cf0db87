/*
 * Buffers appended byte ranges and decodes everything buffered so far as text in the chosen
 * charset.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects bytes read in pieces and gives them as text in a charset (UTF-8 unless set).
 */
public class ByteAccumulator extends ByteArrayOutputStream {
  private Charset charset = Charset.forName("UTF-8");

  public void append(byte[] bytes, int offset, int length) {
    write(bytes, offset, length);
  }

  public void setCharset(String name) {
    // An unknown charset name throws from Charset.forName and leaves the current charset in place.
    charset = Charset.forName(name);
  }

  public String getString() {
    return toString(charset);
  }
}
