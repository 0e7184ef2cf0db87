/*
 * Checked exception for crypto failures, always built with a message and a cause.
 */
package RenvaVio;

/**
 * The checked error of the crypto parts: an algorithm, key or provider that cannot be had or used.
 */
public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
