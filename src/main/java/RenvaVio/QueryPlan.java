/*
 * Holds one of two plan shapes, chosen by the constructor: a parsed statement with its target
 * table, or a command. The fields of the other shape stay null, so a caller can tell the shapes
 * apart by which getters return null.
 */
package RenvaVio;

/**
 * What a statement runs: for a data-modification statement the parsed statement and the table it
 * changes; for a query the command that runs it.
 */
class QueryPlan {
    private final RequestNode query;
    private final TableRef source;
    private final SqlCommand statement;

    public QueryPlan(RequestNode query, TableRef source) {
        this.query = query;
        this.source = source;
        this.statement = null;
    }

    public QueryPlan(SqlCommand statement) {
        this.query = null;
        this.source = null;
        this.statement = statement;
    }

    /**
     * Null for a plan built from a command.
     */
    public RequestNode getQuery() {
        return query;
    }

    /** The command of a query plan. */
    public SqlCommand getStatement() {
        return statement;
    }

    /** The table the statement changes; its table source runs the change. */
    public TableRef getSource() {
        return source;
    }
}
