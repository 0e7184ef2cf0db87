/*
 * Runs a DELETE against a table's TableSource. init must be called first: it attaches a
 * TableSource to the table and builds the QueryPlan that execute reads. execute runs the provider
 * check, then turns the WHERE equalities into an input map for TableSource.modify. The SQL
 * builders and isBulkDelete are hooks that subclasses can override.
 */
package RenvaVio;

import java.util.Map;

/**
 * A DELETE run through the table's source: the provider's check, then the change with the WHERE
 * equalities as inputs. The SQL text and bulk hooks are for data sources that take SQL text or bulk
 * requests; the script engine takes neither, so execute() does not call them.
 */
abstract class DataModificationStatement {
    protected boolean executeDirectly = true;
    protected ConnectionProperties3 provider;
    protected QueryPlan target;
    protected TableRef table;
    protected int statementType;

    /** Binds the statement to its connection and to the source of its table. */
    public void init(ConnectionProperties3 connection, RequestNode statement, int statementType) {
        this.provider = connection;
        this.table = statement.getTable();
        this.statementType = statementType;
        TableSource source = new TableSource(connection);
        source.setTable(table);
        table.setTableSource(source);
        this.target = new QueryPlan(statement, table);
    }

    /** Runs the statement; returns the number of rows changed. */
    public int execute() throws Exception {
        checkProviderAllowsDelete();
        return executeDelete(new QueryContext(provider), target.getQuery());
    }

    /**
     * Empty by default; a subclass overrides it to refuse the delete by throwing before any row
     * changes.
     */
    protected void checkProviderAllowsDelete() throws Exception {
    }

    protected int executeDelete(QueryContext context, SqlNode statement) throws Exception {
        // Without a source on the plan, the table is reported as unknown by its full name.
        if (!hasProviderConnection()) {
            throw ErrorFactory.create("DeleteStatement", "Unknown table '{0}'.", new Object[] { table.getFullName() });
        }
        TableSource source = getTableReference().getTableSource();
        // The WHERE equalities on this table become the named inputs of the delete, and the count
        // that modify returns is the result.
        Map<String, Object> inputs = SelectCommand.equalities(target.getQuery().getWhere(), table, true);
        return source.modify(TableSource.DELETE, inputs);
    }

    protected boolean hasProviderConnection() {
        return target != null && target.getSource() != null;
    }

    protected TableRef getTableReference() {
        return target.getSource();
    }

    protected String buildDeleteWithTemp(ItemList<ColumnAssignment> updates, ColumnInfo[] columns) throws Exception {
        return buildDeleteSql(updates);
    }

    protected String buildDeleteSql(ItemList<ColumnAssignment> updates) throws Exception {
        // The updates are not used; the text is the plan's query, formatted.
        return ResultFormatter.getInstance().format(target.getQuery());
    }

    protected boolean isBulkDelete() {
        return false;
    }

    protected int getStatementType() {
        return statementType;
    }

    /** The value of a literal operand (data-modification values must be literals). */
    static Object valueOf(Expression e) throws Exception {
        if (!(e instanceof Literal)) {
            throw ErrorFactory.create("SqlStatement", "The value {0} must be a literal.", new Object[] { e });
        }
        // A literal gives its value as a Java object; anything else, such as a column, is refused.
        return e.getValue().toObject();
    }

}
