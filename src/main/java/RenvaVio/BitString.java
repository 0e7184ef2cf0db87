/*
 * Decodes and encodes a DER BIT STRING that holds whole bytes.
 */
package RenvaVio;

import java.util.Arrays;

/**
 * A BIT STRING; contents hold its bytes without the leading count of unused bits.
 */
class BitString extends DerObject {
    BitString() {
        super(3);
    }

    BitString(int tag) {
        super(tag);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        if (contents.length > 0) {
            // The first content byte, the count of unused bits in the last byte, is dropped.
            contents = Arrays.copyOfRange(contents, 1, contents.length);
        }
        return endDecode(b, valueEnd);
    }

    @Override
    public void encode(DerOutputBuffer out) {
        DerOutputBuffer element = new DerOutputBuffer();
        element.setTag(tag);
        // The unused-bits count is always written as 0, so the contents go out as whole bytes.
        element.append(new byte[]{0});
        element.append(contents);
        out.append(element.toByteArray());
    }
}
