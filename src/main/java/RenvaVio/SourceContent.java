/*
 * Response body backed by a content source. writeContent renders the whole source using the
 * context's format, charset and options, then writes the bytes to the context output; getSize
 * reports the source's own length.
 */
package RenvaVio;

final class SourceContent extends ResponseContent {
    private final ContentSource source;

    public SourceContent(HttpResponseContext sb, ContentSource source) {
        super(sb);
        this.source = source;
    }

    @Override
    public void writeContent()
            throws RuntimeException {
        byte[] respData = new byte[0];

        try {
            respData = ContentRenderer.render(context.getFormat(), source, false, context.getCharset(), context.getOptions());
        } catch (Exception e) {
            // A render failure is rethrown unchecked before anything is written.
            throw new RuntimeException(ExceptionText.getMessage(e), e);
        }

        context.getOutput().write(respData, 0, respData.length);
    }

    @Override
    public long getSize() {
        return source.getLength();
    }
}
