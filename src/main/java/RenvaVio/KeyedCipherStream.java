/*
 * Block cipher transform that expands a key into 16-bit subkeys at construction and applies them
 * to each block; both block-size arguments given to the base are fixed at 8.
 */
package RenvaVio;

class KeyedCipherStream extends BlockCipherTransform {
  // 52 sixteen-bit subkeys expanded from the key
  private short[] keySchedule = new short[52];

  KeyedCipherStream(byte[] key, byte[] password, int blockSize, int keySize, int iterations) {
    super(password, 8, 8, blockSize, keySize, iterations);
    KeySchedule.expand(key, keySchedule);
    ready = true;
    keyed = true;
  }

  @Override
  protected void applyKeys() throws Exception {
    KeySchedule.apply(block, keySchedule);
  }
}
