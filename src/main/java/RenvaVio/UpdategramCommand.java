/*
 * Builds the DML text from the updategram's CursorQuery and parses it. It then binds the collected
 * parameters by name, runs the command made for that statement, and copies that command's update
 * count.
 */
package RenvaVio;

import java.math.BigDecimal;

/**
 * An updategram, run when allowupdategrams is set: CursorQuery turns its before and after images
 * into a DELETE, INSERT or UPDATE with @_n parameters, which runs like that statement with the
 * values bound (a quoted value as text, any other as a number).
 */
class UpdategramCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        CursorQuery query = scanner.getUpdategram().getQuery();
        // Cleared before the build so that parameters left over from an earlier run are not bound
        // again.
        query.extraParams.clear();
        SqlScanner dml = SqlScanner.split(query.build(), connection.getParseContext())[0];
        if (dml.error != null) throw dml.error;
        for (ParamValue p : dml.getParameters()) {
            for (QueryParameter value : query.extraParams) {
                // Names are matched with an added "@". An unquoted value must parse as a
                // BigDecimal, or a NumberFormatException is thrown.
                if (p.getName().equals("@" + value.name)) p.bind(value.quoted ? value.value : new BigDecimal(value.value));
            }
        }
        SqlCommand command = new CommandFactory().createCommand(connection, dml);
        Cursor rows = command.execute();
        updateCount = command.getUpdateCount();
        return rows;
    }
}
