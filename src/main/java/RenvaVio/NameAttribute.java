/*
 * Decodes one DER SEQUENCE: the type OID, then the value as a generic DER element that starts
 * where the OID ends.
 */
package RenvaVio;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY }.
 */
class NameAttribute extends DerObject {
    ObjectId type = new ObjectId();
    DerObject value = new DerObject();

    NameAttribute() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        return endDecode(b, value.decode(b, type.decode(b, i)));
    }
}
