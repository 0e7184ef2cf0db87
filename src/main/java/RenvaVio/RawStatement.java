/*
 * Keeps SQL text unparsed and gives it back unchanged from toString; the parse context is passed
 * to the base.
 */
package RenvaVio;

/**
 * Statement text kept as it is, without parsing (native SQL with ParseSql off).
 */
class RawStatement extends StatementBase {
    private final String sql;

    public RawStatement(ParseContext dialect, String sql) {
        super(dialect);
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
