/*
 * Decodes one signed attribute as a DER SEQUENCE (tag 0x30).
 */
package RenvaVio;

/**
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue }.
 */
class SignedAttribute extends DerObject {
    ObjectId type = new ObjectId();
    SetOfValues values = new SetOfValues();

    SignedAttribute() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // Each decode returns the offset after what it read. The values start where the type ends,
        // and endDecode receives the offset after the values.
        return endDecode(b, values.decode(b, type.decode(b, i)));
    }
}
