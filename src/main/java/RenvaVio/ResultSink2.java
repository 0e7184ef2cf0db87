/*
 * Declares the operations of a result holder: text, name, a long value, null and end-of-data
 * flags, open and closed state, position, count and scale, plus setters that store a date-time or
 * a pair of numbers with a boolean flags array.
 */
package RenvaVio;

interface ResultSink2 {
    public int getScale();

    public void setStringAt(String value, int index);

    public long getLongValue();

    public void setLongValue(long value);

    public int getPosition();

    public void setPosition(int position);

    public int getCount();

    public void setCount(int count);

    public void setDateTime(long value, int offset, int length, int precision, int scale, boolean[] flags);

    public void setIntPair(int first, int second, boolean[] flags);

    public void setLongPair(long first, int second, boolean[] flags);

    public boolean isNull();

    public boolean isEof();

    public void setNull(boolean isNull);

    public boolean isOpen();

    public boolean isClosed();

    public void setEof(boolean eof);

    public void setText(String text);

    public String getText();

    public void setName(String name);
}
