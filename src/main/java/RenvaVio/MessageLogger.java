/*
 * Declares the logging calls a logger must supply: one-message methods for each level from trace
 * to fatal, plus forms taking a numeric code, an argument array, name-value pairs and event
 * records with a source, event, detail and flag.
 */
package RenvaVio;

public interface MessageLogger
{
    public abstract void debug(String message);

    public abstract void info(String message);

    public abstract void logEvent(String source, String event, String detail, boolean flag);

    public abstract void warn(String message);

    public abstract void logCode(int code, String message);

    public abstract void logArgs(String message, String[] args);

    public abstract void error(String message);

    public abstract void fatal(String message);

    public abstract void trace(String message);

    public abstract void logPair(String name, String value);

    public abstract void logEventWithFlag(String source, String event, String detail,
                                          boolean flag);

    public abstract void logKeyValue(String key, String value);
}
