/*
 * The base of the runnable statements. A command is given its connection with init and its scanned
 * statement with load, then has its parameters bound, and is prepared and run. The base execute
 * always throws, so only subclasses run anything. updateCount starts at -1, the value for a
 * statement that gives rows.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Map;

/**
 * A statement ready to run on a connection. execute() returns the rows of a statement that gives
 * a result set, or null for one that gives an update count (getUpdateCount). The base refuses to
 * run: the kinds of statement that the driver does not support keep it.
 */
abstract class SqlCommand {
    SqlScanner scanner;
    int commandType;
    protected ConnectionProperties3 connection;
    protected int mode;
    /**
     * Stays -1 unless a subclass sets a row count.
     */
    protected int updateCount = -1;

    public void init(ConnectionProperties3 connection) {
        this.connection = connection;
    }

    public void load(SqlScanner scanner) {
        this.scanner = scanner;
    }

    /** The scanned statement the command runs. */
    public SqlScanner getQuery() {
        return scanner;
    }

    /** The run mode; 1 runs the statement. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Flag 2 defers prepare() to the run. */
    public int getFlags() {
        return 0;
    }

    /** Binds and checks the statement before it runs. */
    public void prepare() throws Exception {
    }

    public Cursor execute() throws Exception {
        // A command with no scanned statement reports an empty SQL text.
        throw ErrorFactory.create("SqlStatement", "This kind of statement is not supported: {0}",
                new Object[] { scanner == null ? "" : scanner.getSql() });
    }

    /**
     * Gives the statement's ? parameters their values, by 1-based index.
     *
     * @throws Exception when a parameter has no value
     */
    public void setParameters(Map<Integer, Object> values) throws Exception {
        // With no scanner, the loop runs over an empty list and checks nothing.
        for (ParamValue p : scanner == null ? new ArrayList<ParamValue>() : scanner.getParameters()) {
            // An @-named parameter always fails here, because values are keyed only by index. Any
            // other name must be a decimal index: a parameter named "2" needs the key 2, and a
            // non-numeric name makes Integer.valueOf throw NumberFormatException.
            if (p.getName().startsWith("@") || !values.containsKey(Integer.valueOf(p.getName()))) {
                throw ErrorFactory.create("SqlStatement", "No value is given for parameter {0}.", new Object[] { p.getName() });
            }
            // Binding happens parameter by parameter, so an error partway leaves the earlier
            // parameters bound.
            p.bind(values.get(Integer.valueOf(p.getName())));
        }
    }

    /** Releases the statement; a command holds nothing once it has run. */
    public void close() {
    }

    /** The number of rows the statement changed; -1 for a statement that gives rows. */
    public int getUpdateCount() {
        return updateCount;
    }
}
