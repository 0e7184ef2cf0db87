/*
 * Decodes one CMS SignerInfo SEQUENCE, reading its fields in ASN.1 order from the offset each
 * previous decode returns.
 */
package RenvaVio;

/**
 * SignerInfo ::= SEQUENCE { version, sid (issuerAndSerialNumber or [0] subjectKeyIdentifier),
 * digestAlgorithm, signedAttrs [0] IMPLICIT OPTIONAL, signatureAlgorithm, signature OCTET STRING,
 * unsignedAttrs [1] IMPLICIT OPTIONAL } (RFC 5652).
 */
class SignerInfo extends DerObject {
    IntegerValue version = new IntegerValue();
    IssuerAndSerial issuerAndSerial = new IssuerAndSerial();
    OctetString subjectKeyId = new OctetString();
    AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
    DerList signedAttributes = new DerList(0xA0, SignedAttribute::new);
    AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    OctetString signature = new OctetString();
    DerObject unsignedAttributes = new DerObject(0xA1);

    SignerInfo() {
        super(0x30);
        // 0x80 is the primitive context tag [0], the IMPLICIT form of subjectKeyIdentifier, which
        // is one of the two choices for sid.
        subjectKeyId.expectTag(0x80);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // Both sid choices are tried in turn, issuerAndSerial first, so a signer holds whichever
        // of the two matches its tag.
        i = subjectKeyId.decode(b, issuerAndSerial.decode(b, version.decode(b, i)));
        // signedAttrs uses tag 0xA0 and sits between the digest algorithm and the signature
        // algorithm.
        i = signatureAlgorithm.decode(b, signedAttributes.decode(b, digestAlgorithm.decode(b, i)));
        // The unsigned attributes (tag 0xA1) come last, after the signature.
        return endDecode(b, unsignedAttributes.decode(b, signature.decode(b, i)));
    }
}
