/*
 * Runs a procedure call through a TableSource that uses the scanner's parsed call or, failing
 * that, the trimmed SQL text as the procedure name. Literal arguments are collected in call order
 * and run with TableSource.EXEC.
 */
package RenvaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs a stored procedure (CALL p(...), {call p(...)}, or a bare procedure name) through the script
 * engine and returns the rows it gives. Arguments without a name take the names of the procedure's
 * inputs in order (see TableSource).
 */
class ProcedureCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        ExecStatement exec = scanner.getProcedure();
        TableSource source = new TableSource(connection);
        Map<String, Object> inputs = new LinkedHashMap<String, Object>();
        if (exec == null) {
            // An SP scanner: the text is the procedure's name.
            source.setTable(new TableRef(null, null, scanner.getSql().trim()));
        } else {
            source.setTable(exec.getTable());
            for (int i = 0; i < exec.getArgumentValues().size(); i++) {
                String name = exec.getArgumentNames().get(i);
                Expression value = exec.getArgumentValues().get(i);
                // Each value is turned into a plain object with toObject, so any non-literal
                // expression fails with an SqlStatement error.
                if (!(value instanceof Literal)) {
                    throw ErrorFactory.create("SqlStatement", "The argument {0} of a procedure must be a literal.", new Object[] { value });
                }
                // An unnamed argument is keyed by its 1-based position, so the second one becomes
                // "2".
                inputs.put(name == null ? String.valueOf(i + 1) : name, value.getValue().toObject());
            }
        }
        return source.execute(TableSource.EXEC, inputs);
    }
}
