/*
 * Specializes a data modification statement for DELETE. It adds a capability check and skips
 * execution of an unfiltered delete when the provider's SupportDeleteAll setting is on. It builds
 * either a plain DELETE or one sourced from a "#Temp" table, and chooses bulk mode from provider
 * configuration.
 */
package RenvaVio;

class DeleteOperation extends DataModificationStatement
{
    @Override
    protected void checkProviderAllowsDelete() throws Exception {
        super.checkProviderAllowsDelete();
        // Runs after the base check. Direct execution is refused only when the provider lacks
        // capability 16 and the target has a source.
        if ((executeDirectly) && (!provider.supports(16)))
        {
            if (target.getSource() != null)
                throw ErrorFactory.create("DeleteStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "DELETE" });
        }
    }

    @Override
    protected int executeDelete(QueryContext dataSource, SqlNode statement) throws Exception {
        // With no WHERE clause and SupportDeleteAll true, 0 is returned and the base delete is
        // never called.
        if ((target.getQuery().getWhere() == null) && (provider
                .getBoolean(ConfigKey.SupportDeleteAll, false)))
        {
            return 0;
        }

        return super.executeDelete(dataSource, statement);
    }

    @Override
    protected boolean hasProviderConnection() {
        // True only when the target, its source and the source's table source are all non-null;
        // getTableReference follows the same chain.
        if ((target == null) || (target.getSource() == null))
            return false;
        if (target.getSource().getTableSource() == null) {
            return false;
        }
        return true;
    }

    @Override
    protected TableRef getTableReference() {
        if ((target != null) && (target.getSource() != null))
        {
            if (target.getSource().getTableSource() != null)
                return target.getSource().getTableSource().getTableName();
        }
        return null;
    }

    @Override
    protected String buildDeleteWithTemp(ItemList<ColumnAssignment> updates, ColumnInfo[] columns) throws Exception {
        ItemList columnField = new ItemList<>();
        for (ColumnInfo column : columns) {
            columnField.add(new ColumnReference(column.getColumnName()));
        }
        TableSource dataSource = new TableSource(null);
        // The temp table shares catalog and schema and appends "#Temp" to the name, so Orders
        // becomes Orders#Temp. Its column list names every given column.
        dataSource.setTable(new TableRef(table.getCatalog(), table.getSchema(), table.getName() + "#Temp"));
        dataSource.setColumns(columnField);

        DeleteNode sqlDelete = new DeleteNode(null);
        sqlDelete.setTable(table);
        sqlDelete.setSource(dataSource);

        ResultFormatter fmt = ResultFormatter.create();
        fmt.write((SqlNode) sqlDelete);

        return fmt.build();
    }

    @Override
    protected String buildDeleteSql(ItemList<ColumnAssignment> updates) throws Exception {
        // The updates argument is not used, and the text carries no WHERE clause.
        String tableName = ResultFormatter.create().formatTableName(table);

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ").append(tableName);
        return query.toString();
    }

    @Override
    protected boolean isBulkDelete() {
        // Bulk when BatchOperationMode equals "General" ignoring case, or when the provider lists
        // "BULK_DELETE" among the operations supported for the target query.
        return (PlatformUtils.equalsIgnoreCase("General", provider.getString(ConfigKey.BatchOperationMode))) || (PlatformUtils.containsItem(provider.getSupportedOperations(target.getQuery()), "BULK_DELETE"));
    }

    @Override
    protected int getStatementType() {
        return statementType;
    }
}
