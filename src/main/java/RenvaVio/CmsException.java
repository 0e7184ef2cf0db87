/*
 * Carries a numeric code and a message, with or without a cause, through ExceptionText.
 */
package RenvaVio;

/**
 * The coded error of a failed S/MIME or CMS verification.
 */
class CmsException extends ExceptionText {
    CmsException(int code, String message) {
        super(code, message);
    }

    CmsException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
