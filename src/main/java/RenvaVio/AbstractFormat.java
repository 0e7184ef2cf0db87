/*
 * Keeps the one record that a subclass's read fills and its write reads, shared through getRecord
 * and setRecord. prepare simply delegates to the subclass's reset.
 */
package RenvaVio;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * A text format that reads a file into a record's fields and writes them back: the caller opens
 * the file, hands over the record (setRecord) and calls read or write.
 */
abstract class AbstractFormat {
    private ContactRecord record;

    public ContactRecord getRecord() {
        return record;
    }

    public void setRecord(ContactRecord record) {
        this.record = record;
    }

    /** Starts a read or write from a clean state. */
    protected void prepare() {
        reset();
    }

    public abstract void reset();

    public abstract void read(InputStreamReader input) throws ActionException;

    public abstract void write(OutputStreamWriter output) throws ActionException;
}
