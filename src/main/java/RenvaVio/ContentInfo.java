/*
 * Decodes a DER ContentInfo SEQUENCE: the content-type OID first, then the [0] content, whose
 * decoder is chosen by that OID.
 */
package RenvaVio;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL }
 * (CMS), also the shape of SignedData's encapContentInfo. SignedData content is read as SignedData,
 * any other as a plain element (for id-data, the OCTET STRING of the content).
 */
class ContentInfo extends DerObject {
    ObjectId contentType = new ObjectId();
    DerObject content;

    ContentInfo() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        i = contentType.decode(b, i);
        // Only the signedData OID gets a structured decoder; any other content is kept as a plain
        // element.
        content = contentType.oid.equals("1.2.840.113549.1.7.2") ? new SignedData() : new SetElement();
        return endDecode(b, new TaggedValue(0xA0, content).decode(b, i));
    }
}
