/*
 * Decodes a DER SEQUENCE (tag 0x30) and creates each element as a RelativeName; rdns is the same
 * vector as elements.
 */
package RenvaVio;

import java.util.Vector;

/**
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName.
 */
class RdnSequence extends AbstractSetType {
    final Vector rdns = elements;

    RdnSequence() {
        tag = 0x30;
    }

    @Override
    protected DerObject createElement() {
        return new RelativeName();
    }
}
