/*
 * Decodes the issuer, then the serial number from where the issuer stopped, all inside a SEQUENCE
 * with tag 0x30.
 */
package RenvaVio;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }.
 */
class IssuerAndSerial extends DerObject {
    Name issuer = new Name();
    IntegerValue serialNumber = new IntegerValue();

    IssuerAndSerial() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        return endDecode(b, serialNumber.decode(b, issuer.decode(b, i)));
    }
}
