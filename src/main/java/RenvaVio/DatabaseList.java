/*
 * Holds a fixed list of database names and maps a name given in any case to its listed spelling.
 */
package RenvaVio;

import java.util.Arrays;
import java.util.List;

/**
 * The names of the databases that a server hosts, or that a session may use.
 */
class DatabaseList {
    private final List<String> names;

    public DatabaseList(String... names) {
        this.names = Arrays.asList(names);
    }

    /** The listed spelling of a name, matched ignoring case; null when it is not listed. */
    public String resolveName(String name) {
        // The first match wins, so among names that differ only in case, the earlier one is
        // returned.
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) return n;
        }
        return null;
    }
}
