/*
 * Stateless static helpers: both create overloads format the message first and differ only in the
 * cause passed to ServiceException.
 */
package RenvaVio;

/**
 * Builds the errors of the SQL layer: a ServiceException whose code is the source that raised it
 * and whose message fills the {0}, {1}, ... placeholders with the arguments.
 */
final class ErrorFactory {
    private ErrorFactory() {
    }

    public static ServiceException create(String source, String message, Object[] args) {
        return new ServiceException(source, format(message, args), null);
    }

    public static ServiceException create(String source, String message, Throwable cause, Object[] args) {
        return new ServiceException(source, format(message, args), cause);
    }

    public static String format(String message, Object[] args) {
        // The placeholder filling is done by PlatformUtils.format, and every create call goes
        // through it.
        return PlatformUtils.format(message, args);
    }

    /** The ActionException of an error a component raises, with its name as the code. */
    public static ActionException formatError(String source, String message) {
        // Unlike create, the message is used as given, so any {0} placeholders stay in the text.
        return new ActionException(source, message);
    }

    /** A message in the language of the JVM's locale, where the messages table has it (see ErrorMessages). */
    public static String localize(String message) {
        // Translation is looked up by ErrorMessages.format; nothing here chooses the locale.
        return ErrorMessages.format(message);
    }
}
