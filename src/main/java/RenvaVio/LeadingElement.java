/*
 * Decodes the three fields in order inside a SEQUENCE and stops after the first field that fails
 * to decode.
 */
package RenvaVio;

/**
 * ExtendedCertificateInfo ::= SEQUENCE { version INTEGER, certificate Certificate,
 * unauthAttributes SET OF Attribute } (PKCS #6).
 */
class LeadingElement extends DerObject {
    IntegerValue version = new IntegerValue();
    X509Struct certificate = new X509Struct();
    DerObject unauthAttributes = new DerObject(0x31);

    LeadingElement() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        i = version.decode(b, i);
        // When a field is not decoded, the position reached is returned at once, so endDecode and
        // the later fields are never reached.
        if (!version.decoded) {
            return i;
        }
        i = certificate.decode(b, i);
        if (!certificate.decoded) {
            return i;
        }
        return endDecode(b, unauthAttributes.decode(b, i));
    }
}
