/*
 * Wraps a JDK MessageDigest behind a block interface: update feeds bytes, doFinal feeds the last
 * bytes and stores the hash, and getHash hands out a copy. The engine comes from DigestFactory by
 * name, or, for subclasses, from init once digestBits is set. copyStateTo clones both engine and
 * hash, so the copy can go on hashing separately.
 */
package RenvaVio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest fed block by block: update hashes a block, doFinal hashes the last one and
 * makes the hash. It is named by algorithm, or, for the Keccak family, set up by digestBits and
 * rateBytes and init().
 */
public class DigestBase {
    protected int digestBits;
    protected int rateBytes;
    private MessageDigest engine;
    /**
     * Empty until doFinal runs.
     */
    private byte[] hash = new byte[0];

    protected DigestBase() {
    }

    /** A digest of the named algorithm that starts with the value's bytes, if any. */
    public DigestBase(String algorithm, byte[] value) throws CryptoException {
        engine = DigestFactory.instance(algorithm);
        if (value != null) {
            engine.update(value);
        }
    }

    protected void copyStateTo(DigestBase other) throws CloneNotSupportedException {
        other.engine = (MessageDigest) engine.clone();
        other.hash = hash.clone();
    }

    public void doFinal(byte[] in, int offset, int length) {
        engine.update(in, offset, length);
        // digest resets the engine, so the next update starts a new hash.
        hash = engine.digest();
    }

    /** The hash made by the last doFinal. */
    public byte[] getHash() {
        // Returns a copy, so callers cannot change the stored hash.
        return hash.clone();
    }

    /** Sets up SHA3 of digestBits bits; its rate is rateBytes = (1600 - 2 * digestBits) / 8. */
    protected void init() {
        try {
            // digestBits must be set first; 256, for example, asks for SHA3-256, whose rate is
            // (1600 - 512) / 8 = 136 bytes.
            engine = MessageDigest.getInstance("SHA3-" + digestBits);
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionText(e, 220, ExceptionText.describe(e));
        }
    }

    /** Hashes the block; the callers give the input's own place (or null) as the output, so nothing is copied. */
    public int update(byte[] in, int offset, int length, byte[] out, int outOffset) {
        engine.update(in, offset, length);
        // Returns the count consumed, which is always the full length.
        return length;
    }
}
