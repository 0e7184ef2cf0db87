/*
 * A list of the SQL warnings gathered while rows are read, with a shortcut that builds each
 * SQLWarning from a code, a state and a message.
 */
package RenvaVio;

import java.sql.SQLWarning;
import java.util.ArrayList;

/**
 * The warnings collected while a statement's rows are read.
 */
class WarningList extends ArrayList<SQLWarning> {
    /** Adds a warning of a vendor code, an SQL state and a message. */
    public void add(int code, String state, String message) {
        add(new SQLWarning(message, state, code));
    }
}
