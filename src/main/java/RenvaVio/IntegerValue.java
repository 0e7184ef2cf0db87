/*
 * Decodes a DER INTEGER, tag 2, into an int.
 */
package RenvaVio;

/**
 * An INTEGER; value holds it when it fits an int, contents always hold its octets.
 */
class IntegerValue extends DerObject {
    int value;

    IntegerValue() {
        super(2);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // Empty contents yield 0; otherwise the two's-complement octets are converted through
        // BigInteger.
        value = contents.length == 0 ? 0 : new java.math.BigInteger(contents).intValue();
        return endDecode(b, valueEnd);
    }
}
