/*
 * Abstract base for transforms that turn a byte buffer and a length into new bytes.
 */
package RenvaVio;

public abstract class ByteTransform {
    protected ByteTransform() {
    }

    public abstract byte[] transform(byte[] data, int length) throws CryptoException;
}
