/*
 * Built with the procedure, then filled by addArgument in call order; EXEC and CALL differ only in
 * the call flag.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * EXEC p [@a =] value, ... or CALL p(value, ...): a stored procedure and its arguments, each with
 * its parameter name or null.
 */
class ExecStatement extends StatementBase {
    private final boolean call;
    private final List<String> names = new ArrayList<String>();
    private final List<Expression> values = new ArrayList<Expression>();

    public ExecStatement(ParseContext dialect, TableRef procedure, boolean call) {
        super(dialect);
        this.table = procedure;
        this.tableName = procedure.getName();
        this.call = call;
    }

    public boolean isCall() {
        return call;
    }

    public void addArgument(String name, Expression value) {
        // names and values are parallel lists; a positional argument adds null here so the indexes
        // stay aligned.
        names.add(name);
        values.add(value);
    }

    public List<String> getArgumentNames() {
        // Returns the live list, not a copy.
        return names;
    }

    public List<Expression> getArgumentValues() {
        return values;
    }

    @Override
    public String toString() {
        // Only the values are printed, in list form, e.g. EXEC <full name> [1, 2]; argument names
        // are left out.
        return (call ? "CALL " : "EXEC ") + table.getFullName() + " " + values;
    }
}
