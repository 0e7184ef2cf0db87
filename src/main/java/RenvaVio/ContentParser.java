/*
 * Decodes one ContentInfo from bytes that may arrive in pieces and forwards attached signed
 * content to a MessageSink. The caller calls parse again with more data until the returned offset
 * moves. After that, finished is set and further calls take nothing.
 */
package RenvaVio;

/**
 * Reads a CMS ContentInfo (DER) from a message that arrives in pieces. parse waits until the
 * whole ContentInfo is there, then decodes it and hands the encapsulated content, if any, to the
 * sink.
 */
class ContentParser {
    ContentInfo contentInfo = new ContentInfo();
    boolean finished;
    private final MessageSink sink;

    ContentParser(MessageSink sink) {
        this.sink = sink;
    }

    /** Returns the offset after the ContentInfo once it is complete, else off (nothing taken). */
    public int parse(byte[] data, int off) {
        if (finished) {
            return off;
        }
        int end;
        try {
            end = contentInfo.decode(data, off);
        } catch (ExceptionText e) {
            // Code 447 is the one decode error that returns the same offset, so the caller can
            // retry with more bytes; every other error propagates.
            if (e.getCode() == 447) {
                return off;
            }
            throw e;
        }
        if (!contentInfo.decoded) {
            throw new ExceptionText(196, "Signature is not a correct PKCS7 signature.");
        }
        finished = true;
        // A detached signature has no encapsulated content, so the sink receives nothing.
        if (sink != null && contentInfo.content instanceof SignedData) {
            DerObject content = ((SignedData) contentInfo.content).encapContentInfo.content;
            if (content != null && content.decoded) {
                sink.write(content.contents, 0, content.contents.length);
            }
        }
        return end;
    }

    /** Reads a whole ContentInfo, such as the signature of a detached signed message. */
    public void setDetachedData(byte[] der) {
        parse(der, 0);
    }
}
