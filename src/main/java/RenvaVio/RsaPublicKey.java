/*
 * Holds an RSA public key's modulus and exponent as bytes.
 */
package RenvaVio;

/**
 * An RSA public key as the unsigned bytes of its modulus and exponent.
 */
class RsaPublicKey {
    byte[] modulus;
    byte[] exponent;
}
