/*
 * Decodes one CertificateChoices element by looking at its first tag.
 */
package RenvaVio;

/**
 * CertificateChoices: a certificate, or the obsolete extendedCertificate [0] (PKCS #6); the
 * attribute certificate and other forms are skipped, leaving both fields null.
 */
class CertChoice extends DerObject {
    X509Struct certificate;
    CompositeDecoder extendedCertificate;

    @Override
    public int decode(byte[] b, int i) {
        // A SEQUENCE tag (0x30) starts a certificate; the bounds check keeps readTag from reading
        // past the end of b.
        if (i < b.length && readTag(b, i) == 0x30) {
            certificate = new X509Struct();
            i = certificate.decode(b, i);
            decoded = certificate.decoded;
            return i;
        }
        // The constructed context tag [0] (0xA0) starts an extended certificate, which is decoded
        // as a plain composite.
        if (i < b.length && readTag(b, i) == 0xA0) {
            extendedCertificate = new CompositeDecoder();
            extendedCertificate.expectTag(0xA0);
            i = extendedCertificate.decode(b, i);
            decoded = extendedCertificate.decoded;
            return i;
        }
        // Any other tag falls to the generic decoding, and both fields stay null.
        return super.decode(b, i);
    }
}
