/*
 * Passes each query plan straight on to the wrapped executor, for the plain run and for the run
 * that returns a cursor, and wraps a command in a new plan. The wrapped executor is called with no
 * check, so a link with a null executor throws NullPointerException when it is used.
 */
package RenvaVio;

/**
 * An executor of query plans that hands each plan on to the executor it wraps; the last of the
 * chain, SourceExecutor, runs the plan's command.
 */
class BaseQueryExecutor {
    private final BaseQueryExecutor executor;

    public BaseQueryExecutor(ConnectionProperties3 provider, BaseQueryExecutor executor) {
        this.executor = executor;
    }

    public QueryResult execute(QueryPlan plan) throws Exception {
        return executor.execute(plan);
    }

    /** Runs the plan and returns its rows. */
    public Cursor executeWithCursor(QueryPlan plan, ItemList<SelectItem> columns, int destinationFlags) throws Exception {
        return executor.executeWithCursor(plan, columns, destinationFlags);
    }

    /** The plan that runs a command. */
    protected QueryPlan toPlan(SqlCommand command) {
        return new QueryPlan(command);
    }
}
