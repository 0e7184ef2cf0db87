/*
 * Decodes the inner RDN sequence in place of itself and takes over its decoded state.
 */
package RenvaVio;

/**
 * Name ::= CHOICE { rdnSequence RDNSequence } (X.501).
 */
class Name extends DerObject {
    RdnSequence name = new RdnSequence();

    @Override
    public int decode(byte[] b, int i) {
        i = name.decode(b, i);
        decoded = name.decoded;
        return i;
    }
}
