/*
 * Renders a ContentSource's collected rows as bytes. It points the run's response writer at a
 * buffer, writes each row and then the document, and restores the writer.
 */
package RenvaVio;

import java.io.OutputStream;

/**
 * Renders a content source with the writer of an OData response (ODataWriterBase) that a format
 * names.
 */
final class ContentRenderer {
  private ContentRenderer() {
  }

  /**
   * The source's rows as the writer of the format (made the run's writer type) writes them, with the
   * options put on the run's properties first, in the charset. The format "null" gives no bytes; any
   * format without a writer is refused. The flag has no use in these writers.
   */
  static byte[] render(String format, ContentSource source, boolean flag, String charset, PropertySet options) throws Exception {
    StatementVisitor run = source.run;
    if (options != null) {
      // Options overwrite the run's properties of the same name and stay on the run after
      // rendering.
      run.getProperties().merge(options, true);
    }
    run.getContext().operationType = format;
    ODataWriterBase writer = ODataWriterBase.create(run);
    ByteAccumulator body = new ByteAccumulator();
    if (writer != null) {
      OutputStream output = run.responseWriter;
      run.responseWriter = body;
      try {
        for (ResultRow row : source.getResults()) {
          writer.writeEntity(run, new PropertySet(row));
        }
        writer.writeDocument(run);
      } finally {
        run.responseWriter = output;
      }
    }
    return PlatformUtils.getBytes(body.getString(), charset);
  }
}
