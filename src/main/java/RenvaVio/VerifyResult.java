/*
 * Holds the result of verifying one signer. The text fields start empty, hash starts as an empty
 * array, and signer starts as null.
 */
package RenvaVio;

/**
 * What verifying one signer gave: the hash and its algorithm, the signer's certificate, the
 * signature algorithm, and the signingTime and SMIMECapabilities attributes.
 */
class VerifyResult {
    String hashAlgorithm = "";
    byte[] hash = new byte[0];
    X509Cert signer;
    String smimeCapabilities = "";
    String signatureAlgorithm = "";
    String signingTime = "";
}
