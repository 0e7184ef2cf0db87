/*
 * Encrypts data block by block through a shared one-block buffer, which the subclass's applyKeys
 * changes in place.
 */
package RenvaVio;

/**
 * Block-by-block encryption: transform copies each block of the input into block and has the
 * subclass's applyKeys encrypt it there. The subclass sets up its key when it is made.
 */
abstract class BlockCipherTransform extends ByteTransform {
    protected byte[] block;
    protected boolean ready;
    protected boolean keyed;

    /** password, ivSize, keySize and iterations are for subclasses that derive their key; unused here. */
    protected BlockCipherTransform(byte[] password, int blockBytes, int ivSize, int blockSize, int keySize, int iterations) {
        block = new byte[blockBytes];
    }

    protected abstract void applyKeys() throws Exception;

    /** Encrypts the first length bytes of data, a whole number of blocks. */
    @Override
    public byte[] transform(byte[] data, int length) throws CryptoException {
        // With 16-byte blocks, 48 bytes run as three blocks and 20 bytes fail here; any bytes of
        // data past length are ignored.
        if (length % block.length != 0) {
            throw new CryptoException("The data is not a whole number of blocks.", null);
        }
        byte[] out = new byte[length];
        try {
            for (int i = 0; i < length; i += block.length) {
                System.arraycopy(data, i, block, 0, block.length);
                applyKeys();
                System.arraycopy(block, 0, out, i, block.length);
            }
        } catch (Exception e) {
            // A failure in any block, checked or unchecked, is rewrapped as CryptoException with
            // the cause kept.
            throw new CryptoException(ExceptionText.describe(e), e);
        }
        return out;
    }
}
