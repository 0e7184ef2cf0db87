/*
 * Decodes the body of an X.509 certificate field by field. Each decode call takes the offset that
 * the previous one returned, so the calls, read from the innermost outward, follow the order of
 * the ASN.1 sequence: version first, extensions last.
 */
package RenvaVio;

/**
 * TBSCertificate ::= SEQUENCE { version [0] EXPLICIT DEFAULT v1, serialNumber, signature, issuer,
 * validity, subject, subjectPublicKeyInfo, issuerUniqueID [1] OPTIONAL, subjectUniqueID [2]
 * OPTIONAL, extensions [3] EXPLICIT OPTIONAL } (RFC 5280).
 */
class TbsCertificate extends DerObject {
    TaggedValue version = new TaggedValue(0xA0, new IntegerValue());
    IntegerValue serialNumber = new IntegerValue();
    AlgorithmIdentifier signature = new AlgorithmIdentifier();
    Name issuer = new Name();
    Validity validity = new Validity();
    Name subject = new Name();
    PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
    BitString issuerUniqueId = new BitString(0x81);
    BitString subjectUniqueId = new BitString(0x82);
    /**
     * The extensions are held as a generic element under their [3] tag.
     */
    DerObject extensions = new DerObject(0xA3);

    TbsCertificate() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // The nesting runs inside out: version is decoded first, its end offset feeds
        // serialNumber, and so on up to issuer.
        i = issuer.decode(b, signature.decode(b, serialNumber.decode(b, version.decode(b, i))));
        i = publicKeyInfo.decode(b, subject.decode(b, validity.decode(b, i)));
        return endDecode(b, extensions.decode(b, subjectUniqueId.decode(b, issuerUniqueId.decode(b, i))));
    }
}
