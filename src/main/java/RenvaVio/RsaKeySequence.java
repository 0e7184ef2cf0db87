/*
 * Decodes a DER SEQUENCE (tag 0x30) of two INTEGERs, modulus then exponent, with each decode
 * starting where the previous one ended.
 */
package RenvaVio;

/**
 * RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER } (PKCS #1).
 */
class RsaKeySequence extends DerObject {
    IntegerValue modulus = new IntegerValue();
    IntegerValue publicExponent = new IntegerValue();

    RsaKeySequence() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        return endDecode(b, publicExponent.decode(b, modulus.decode(b, i)));
    }
}
