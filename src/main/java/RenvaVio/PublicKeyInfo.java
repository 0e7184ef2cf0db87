/*
 * Decodes a DER SubjectPublicKeyInfo. It always reads the algorithm and then the bit string, and
 * replaces publicKey with a parsed RSA key sequence when the algorithm OID is RSA's.
 */
package RenvaVio;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 * An RSA key is read as its RSAPublicKey sequence; any other key keeps the bit string's bytes
 * (for EC keys, the point).
 */
class PublicKeyInfo extends DerObject {
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    DerObject publicKey = new BitString();

    PublicKeyInfo() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        i = algorithm.decode(b, i);
        BitString bits = new BitString();
        i = bits.decode(b, i);
        publicKey = bits;
        if (algorithm.algorithm.oid.equals("1.2.840.113549.1.1.1")) {
            publicKey = new RsaKeySequence();
            // The RSA key is decoded from the bit string's contents, a separate buffer, so the
            // outer offset i is unaffected; endDecode then finishes the outer sequence.
            publicKey.decode(bits.contents);
        }
        return endDecode(b, i);
    }
}
