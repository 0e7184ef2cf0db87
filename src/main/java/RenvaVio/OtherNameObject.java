/*
 * Decodes a DER OtherName: an object identifier followed by an explicit [0]-tagged value.
 */
package RenvaVio;

/**
 * OtherName ::= SEQUENCE { type-id OBJECT IDENTIFIER, value [0] EXPLICIT ANY }.
 */
class OtherNameObject extends DerObject {
    ObjectId typeId = new ObjectId();
    TaggedValue value = new TaggedValue(0xA0, new SetElement());

    OtherNameObject() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // The type id is decoded first, the tagged value from where it ends, and the sequence ends
        // after the value.
        return endDecode(b, value.decode(b, typeId.decode(b, i)));
    }
}
