/*
 * An unchecked exception that carries an int code next to its message, with static helpers that
 * read the code and the message of any Throwable.
 */
package RenvaVio;

/**
 * The error of a component (TCP server, cloud stores, XML and LDAP helpers): a message with an int code.
 */
public class ConnectorException extends RuntimeException {
    private final int code;

    public ConnectorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ConnectorException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of a coded exception, else 0. */
    public static int codeOf(Throwable e) {
        // A null or uncoded exception gives 0, since instanceof is false for null.
        return (e instanceof ConnectorException) ? ((ConnectorException) e).code : 0;
    }

    /** The message of an exception, or its class name when it has none. */
    public static String messageOf(Throwable e) {
        if (e == null) return "";
        String m = e.getMessage();
        // An empty message counts as none, so a bare IllegalStateException reads
        // java.lang.IllegalStateException.
        return (m == null || m.isEmpty()) ? e.getClass().getName() : m;
    }
}
