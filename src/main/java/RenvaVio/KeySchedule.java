/*
 * expand packs a 16-byte key into eight 16-bit words; apply unpacks those words back into key
 * bytes and encrypts one 8-byte block with a new IDEAEngine on every call.
 */
package RenvaVio;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The IDEA cipher. Its first eight subkeys are the 128-bit key itself; Bouncy Castle's IDEAEngine
 * derives the other 44 and runs the rounds.
 */
final class KeySchedule {
    private KeySchedule() {
    }

    /** Puts the 16-byte key's eight big-endian 16-bit words into the first subkeys. */
    public static void expand(byte[] key, short[] subkeys) {
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending; for example, bytes 0x12
            // and 0xFF give 0x12FF.
            subkeys[i] = (short) (((key[2 * i] & 0xFF) << 8) | (key[2 * i + 1] & 0xFF));
        }
    }

    /** Encrypts the 8-byte block in place under the key held in the subkeys. */
    public static void apply(byte[] block, short[] subkeys) {
        byte[] key = new byte[16];
        for (int i = 0; i < 8; i++) {
            key[2 * i] = (byte) (subkeys[i] >> 8);
            // The cast keeps only the low byte, which reverses the packing exactly.
            key[2 * i + 1] = (byte) subkeys[i];
        }
        IDEAEngine engine = new IDEAEngine();
        engine.init(true, new KeyParameter(key));
        engine.processBlock(block, 0, block, 0);
    }
}
