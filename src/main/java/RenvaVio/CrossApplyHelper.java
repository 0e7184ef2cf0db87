/*
 * Builds a plain SELECT command from a CROSS APPLY select. Its columns are the outer select list,
 * with function columns blanked, followed by one input per applied function, so each function's
 * input is read beside the outer values.
 */
package RenvaVio;

/**
 * Rewrites a SELECT with CROSS APPLY into the query that reads the rows the functions are applied
 * to: its FROM tables without the applied functions, its select list with a NULL in place of each
 * column of a function, then the first argument of each function (the text that it expands).
 */
final class CrossApplyHelper {
    private CrossApplyHelper() {
    }

    /**
     * The command of the rewritten query. Each select item without an alias takes its name (a
     * column's) or its text as alias, in the statement too, so that both lists match by alias.
     *
     * @param tvfIndex receives, in its first element, the position of the first function's argument
     */
    public static SqlCommand rewrite(SqlCommand statement, int[] tvfIndex) throws Exception {
        SelectQuery select = (SelectQuery) statement.getQuery().getSelect();
        AppliedTable applied = select.getFirstTable().getAppliedTable();
        SelectQuery query = new SelectQuery(select.dialect);
        ItemList<SelectItem> items = new ItemList<SelectItem>();
        for (SelectItem item : select.getColumns()) {
            if (item.getAlias() == null) item.setAlias(item instanceof ColumnReference ? item.getName() : item.toString());
            boolean ofFunction = false;
            // An item counts as a function's column when any table in the applied chain contains
            // it.
            for (AppliedTable t = applied; t != null; t = t.getNext()) ofFunction |= t.containsColumn(item, false);
            // The blank column's alias is the marker plus its position: if the second item belongs
            // to a function, its alias is CA_MARKER + "1".
            items.add(ofFunction ? new SelectItem(new Literal(DataType.NULL, null), CrossApplyRewriter.CA_MARKER + items.size()) : item);
        }
        // For select a, f.x with one applied function this is 2, and that function's input follows
        // at index 2.
        tvfIndex[0] = items.size();
        for (AppliedTable t = applied; t != null; t = t.getNext()) {
            // A function with no arguments still gets a NULL column, so each applied table keeps
            // exactly one input position.
            Expression input = t.getFunction().getArguments().isEmpty() ? new Literal(DataType.NULL, null) : t.getFunction().getArguments().get(0);
            items.add(input instanceof SelectItem ? (SelectItem) input : new SelectItem(input, null));
        }
        query.setColumns(items);
        TableRef first = select.getFirstTable();
        query.getTables().add(new TableRef(first.getCatalog(), first.getSchema(), first.getName(), first.getAlias(), first.getJoin(),
                first.getNested(), first.getSubquery(), null, first.getLinks()));
        // All tables after the first, and the WHERE, grouping, having, ordering, limit and offset,
        // are taken unchanged from the original select.
        query.getTables().addAll(select.getTables().subList(1, select.getTables().size()));
        query.setCondition(select.getWhere());
        query.getGroupBy().addAll(select.getGroupBy());
        query.setHaving(select.getHaving());
        query.getOrderBy().addAll(select.getOrderBy());
        query.setLimit(select.getLimit());
        query.setOffset(select.getOffset());

        SelectCommand command = new SelectCommand();
        command.init(statement.connection);
        // The command is loaded from the query's text as a fresh SELECT on the statement's
        // connection.
        command.load(new SqlScanner(query.toString(), query, StatementKind.SELECT));
        return command;
    }

    /** The name of an applied table's function. */
    public static String getFunctionName(AppliedTable table) {
        return table.getFunction().getName();
    }
}
