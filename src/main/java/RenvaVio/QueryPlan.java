package RenvaVio;

/**
 * What a data-modification statement runs: the parsed statement and the table it changes.
 */
class QueryPlan {
    private final RequestNode query;
    private final TableRef source;

    public QueryPlan(RequestNode query, TableRef source) {
        this.query = query;
        this.source = source;
    }

    public RequestNode getQuery() {
        return query;
    }

    /** The table the statement changes; its table source runs the change. */
    public TableRef getSource() {
        return source;
    }
}
