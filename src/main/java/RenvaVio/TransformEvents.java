/*
 * The calls a transform component makes to read and write its handler's state and to report log
 * messages and progress.
 */
package RenvaVio;

/**
 * The settings and events of a transform component, as its handler (TransformSettings) answers
 * them. The names do not tell what each member holds; TransformSettings maps each onto its field.
 */
interface TransformEvents {
    boolean isNull();

    boolean isEof();

    boolean isOpen();

    void setNull(boolean value);

    boolean isClosed();

    void setEof(boolean value);

    int getScale();

    long getLongValue();

    void setLongValue(long value);

    int getPosition();

    void setPosition(int value);

    int getCount();

    void setCount(int value);

    /** A log message of the given level. */
    void setStringAt(String message, int level);

    /** A progress event. */
    void setDateTime(long currentPos, int current, int total, int percent, int id, boolean[] canceled);

    /**
     * canceled is an array, so the handler can write a value into it that the caller sees after
     * the call returns.
     */
    void setIntPair(int currentPos, int total, boolean[] canceled);

    void setLongPair(long currentPos, int total, boolean[] canceled);

    void setText(String value);

    String getText();

    void setName(String value);
}
