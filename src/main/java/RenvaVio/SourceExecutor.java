/*
 * Runs a query plan at the end of the executor chain by running the plan's own statement. The
 * plain result wraps the cursor that statement gives.
 */
package RenvaVio;

/**
 * The executor at the end of a chain: it runs the plan's command, which reads the tables of the
 * connection's data source.
 */
class SourceExecutor extends BaseQueryExecutor {
    public SourceExecutor(ConnectionProperties3 provider, SourceNode source) {
        super(provider, null);
    }

    @Override
    public QueryResult execute(QueryPlan plan) throws Exception {
        // The plain result is the cursor from executeWithCursor, with no columns and no
        // destination flags.
        return new QueryResult(executeWithCursor(plan, null, 0), null);
    }

    @Override
    public Cursor executeWithCursor(QueryPlan plan, ItemList<SelectItem> columns, int destinationFlags) throws Exception {
        return plan.getStatement().execute();
    }
}
