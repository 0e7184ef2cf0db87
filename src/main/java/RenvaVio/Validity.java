/*
 * A DER SEQUENCE (tag 0x30) whose content decodes notBefore and then notAfter, each one starting
 * where the one before it ended.
 */
package RenvaVio;

/**
 * Validity ::= SEQUENCE { notBefore Time, notAfter Time }.
 */
class Validity extends DerObject {
    TimeValue notBefore = new TimeValue();
    TimeValue notAfter = new TimeValue();

    Validity() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        return endDecode(b, notAfter.decode(b, notBefore.decode(b, i)));
    }
}
