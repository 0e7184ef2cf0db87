/*
 * Code-and-message constructors over ConnectorException; getText, getMessage, describe and format
 * are interchangeable static aliases that each return messageOf(e).
 */
package RenvaVio;

/**
 * A coded exception of the toolkit parts (crypto, ASN.1, sockets), and the helpers that turn any
 * exception into its message text.
 */
public class ExceptionText extends ConnectorException {
    public ExceptionText(Throwable cause, int code, String message) {
        super(cause, code, message);
    }

    public ExceptionText(int code, String message) {
        super(code, message);
    }

    public ExceptionText(String message) {
        // An exception built from a message alone gets code 0.
        super(0, message);
    }

    /** Carries the code and message of the cause. */
    public ExceptionText(Throwable cause) {
        // codeOf and messageOf read the cause before super runs, so the wrapper reports the
        // cause's own code and text.
        super(cause, codeOf(cause), messageOf(cause));
    }

    public static String getText(Throwable e) {
        return messageOf(e);
    }

    public static String getMessage(Throwable e) {
        return messageOf(e);
    }

    public static String describe(Throwable e) {
        return messageOf(e);
    }

    public static String format(Throwable e) {
        return messageOf(e);
    }
}
