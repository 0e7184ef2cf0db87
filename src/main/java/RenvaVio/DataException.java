package RenvaVio;

/**
 * An error of a content consumer; the S/MIME verifier passes it on unchanged.
 */
class DataException extends RuntimeException {
}
