/*
 * Walks a DER buffer, using one shared DerObject as scratch for headers. readTag leaves the
 * position where it is, enterSequence moves into the contents and readOid moves past a whole
 * element.
 */
package RenvaVio;

/**
 * Steps through DER elements in a buffer: readTag reads the header of the element at the current
 * place, enterSequence moves into a SEQUENCE, readOid reads an OBJECT IDENTIFIER and moves past it.
 */
class DerReader {
    private final byte[] data;
    private final DerObject header = new DerObject();
    private int pos;

    DerReader(byte[] data) {
        this.data = data;
    }

    public void enterSequence() {
        readTag();
        // Jumps past the header into the sequence body, so the next read sees its first child.
        pos = header.valueStart;
    }

    public int getHeaderLength() {
        // Valid after readTag and before pos moves: the size of the tag plus its length bytes.
        return header.valueStart - pos;
    }

    public int getLength() {
        return header.length;
    }

    public int getTag() {
        return header.tag;
    }

    public String readOid() {
        ObjectId oid = new ObjectId();
        // ObjectId.decode returns the offset after the element, which becomes the new position.
        pos = oid.decode(data, pos);
        return oid.oid;
    }

    public int readTag() {
        header.tag = header.readTag(data, pos);
        header.readHeader(data, pos);
        return header.tag;
    }
}
