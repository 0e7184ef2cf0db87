/*
 * Decodes the content of a DER OBJECT IDENTIFIER into its dotted text.
 */
package RenvaVio;

/**
 * An OBJECT IDENTIFIER, kept in dotted form.
 */
class ObjectId extends DerObject {
    String oid = "";

    ObjectId() {
        super(6);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        StringBuilder text = new StringBuilder();
        long value = 0;
        for (int k = valueStart; k < valueEnd; k++) {
            // Each byte adds seven bits to the current arc; a clear high bit ends the arc.
            value = (value << 7) | (b[k] & 0x7F);
            if ((b[k] & 0x80) == 0) {
                if (text.length() == 0) {
                    // The first encoded value holds two arcs: with 42 it gives "1.2", and with 85
                    // the first arc is capped at 2, giving "2.5".
                    int first = (int) Math.min(value / 40, 2);
                    text.append(first).append('.').append(value - 40L * first);
                } else {
                    text.append('.').append(value);
                }
                value = 0;
            }
        }
        oid = text.toString();
        // Decoding goes on from the end of this element's value.
        return endDecode(b, valueEnd);
    }
}
