package RenvaVio;

/**
 * An error of the message source; the S/MIME verifier passes it on unchanged.
 */
class SourceException extends RuntimeException {
}
