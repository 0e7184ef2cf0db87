/*
 * Two callbacks for a verifier: onSigner reports one signer's identity and DER certificate, and
 * onWarning reports a coded warning.
 */
package RenvaVio;

/**
 * Receives the signer found in a signed message (issuer, hex serial number, hex subject key
 * identifier, certificate DER) and the warnings of the verification.
 */
interface EventListener {
    void onSigner(String issuer, String serialNumber, String subjectKeyId, byte[] certificate);

    void onWarning(int code, String message);
}
