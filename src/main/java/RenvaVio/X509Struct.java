/*
 * A DER SEQUENCE that decodes the three parts of a certificate in order, each decode starting at
 * the offset the one before it returned; the final offset goes through endDecode.
 */
package RenvaVio;

/**
 * Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signature BIT STRING } (RFC 5280).
 */
class X509Struct extends DerObject {
    TbsCertificate tbsCertificate = new TbsCertificate();
    AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    BitString signature = new BitString();

    X509Struct() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        return endDecode(b, signature.decode(b, signatureAlgorithm.decode(b, tbsCertificate.decode(b, i))));
    }
}
