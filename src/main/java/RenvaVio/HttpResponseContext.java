/*
 * Holds the settings a writer needs for one response together with the buffer it writes into. The
 * charset given to the constructor is also set on the buffer, so text written and read back uses
 * it. Every field is fixed at construction; only the buffer's contents change.
 */
package RenvaVio;

/**
 * A response as its body is written: the format the body is rendered in (a writer type as the OData
 * service names it: odata_json, dsdefault, dsdefault_json), the charset of the body, the writer
 * settings (odata:defaultversion, odata:title, ...; null for none) and the body's bytes. The host
 * reads the bytes back with getOutput().toByteArray() or getString().
 */
public class HttpResponseContext {
  private final String format;
  private final String charset;
  private final PropertySet options;
  private final ByteAccumulator output = new ByteAccumulator();

  public HttpResponseContext(String format, String charset, PropertySet options) {
    this.format = format;
    this.charset = charset;
    this.options = options;
    output.setCharset(charset);
  }

  public String getFormat() {
    return format;
  }

  public String getCharset() {
    return charset;
  }

  public PropertySet getOptions() {
    return options;
  }

  public ByteAccumulator getOutput() {
    return output;
  }
}
