/*
 * Decodes and re-encodes one DER element over a byte array, keeping the header offsets it read in
 * package fields for subclasses and DerReader. decode checks the tag, then readHeader sets
 * valueStart, valueEnd, length and lengthSize. The contents are copied and decodeContent takes
 * over, finishing through endDecode. encode writes only the tag and contents, so a subclass whose
 * value changes must update that array before encoding.
 */
package RenvaVio;

import java.util.Arrays;

/**
 * One DER element (tag, length, contents), the base of the ASN.1 types. decode reads the element at
 * an offset and returns the offset after it; when the tag differs it returns the offset unchanged
 * with decoded false, which is how optional parts are skipped. A tag of 0 accepts any element.
 * Subclasses read their parts in decodeContent; encode writes the tag and contents back.
 */
class DerObject {
    int tag;
    boolean decoded;
    boolean present;
    /**
     * Starts empty, so encoding an element that was never decoded writes a zero-length value.
     */
    byte[] contents = new byte[0];
    int valueStart;
    int valueEnd;
    int length;
    int lengthSize;

    DerObject() {
    }

    DerObject(int tag) {
        this.tag = tag;
    }

    public void decode(byte[] b) {
        decode(b, 0);
    }

    public int decode(byte[] b, int i) {
        decoded = false;
        // Past the end, or a tag other than an expected nonzero one, leaves decoded false and
        // returns i, so the caller can try the next optional part at the same place.
        if (i >= b.length || (tag != 0 && readTag(b, i) != tag)) {
            return i;
        }
        // With an expected tag of 0, the element's own tag is adopted.
        tag = readTag(b, i);
        int start = readHeader(b, i);
        // Rejects a value running past the buffer or a negative length.
        if (valueEnd > b.length || length < 0) {
            throw new ExceptionText(447, "Missing data.");
        }
        contents = Arrays.copyOfRange(b, valueStart, valueEnd);
        // The parts see the buffer up to this element's end, so an optional part that is absent
        // is not taken from what follows.
        return decodeContent(valueEnd < b.length ? Arrays.copyOf(b, valueEnd) : b, start);
    }

    public void encode(DerOutputBuffer out) {
        DerOutputBuffer element = new DerOutputBuffer();
        element.setTag(tag);
        element.append(contents);
        out.append(element.toByteArray());
    }

    /** Marks the element decoded and returns the offset after it; i is where its parts ended. */
    protected int endDecode(byte[] b, int i) {
        // A part that read past this element's end means the contents were malformed.
        if (i > valueEnd) {
            throw new ExceptionText(446, "Error decoding.");
        }
        decoded = true;
        present = true;
        return valueEnd;
    }

    public void expectTag(int value) {
        tag = value;
    }

    protected int decodeContent(byte[] b, int i) {
        // With no parts to read, the whole contents count as consumed.
        return endDecode(b, valueEnd);
    }

    public byte[] getEncoded() {
        DerOutputBuffer out = new DerOutputBuffer();
        encode(out);
        return out.toByteArray();
    }

    public boolean isPresent() {
        return present;
    }

    /** Reads the tag and length of the element at i; sets valueStart, valueEnd, length and lengthSize. */
    protected int readHeader(byte[] b, int i) {
        if (i + 1 >= b.length) {
            throw new ExceptionText(447, "Missing data.");
        }
        int first = b[i + 1] & 0xFF;
        // In short form, a first length byte under 0x80 is the length itself. In long form, its
        // low seven bits count the length bytes that follow; for example, 0x82 0x01 0x00 means 256
        // bytes.
        lengthSize = first < 0x80 ? 0 : first & 0x7F;
        // 0x80 alone is the indefinite length, which DER forbids, and more than four length bytes
        // cannot fit an int.
        if (first == 0x80 || lengthSize > 4) {
            throw new ExceptionText(446, "Error decoding.");
        }
        // The length bytes themselves must lie inside the buffer.
        if (i + 2 + lengthSize > b.length) {
            throw new ExceptionText(447, "Missing data.");
        }
        length = lengthSize == 0 ? first : LengthDecoder.decode(b, i + 2, lengthSize);
        valueStart = i + 2 + lengthSize;
        valueEnd = valueStart + length;
        return valueStart;
    }

    public int readTag(byte[] b, int i) {
        // Only single-byte tags are read, masked to 0..255.
        return b[i] & 0xFF;
    }

    public void setPresent(boolean value) {
        present = value;
    }
}
