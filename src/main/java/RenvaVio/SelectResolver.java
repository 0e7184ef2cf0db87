/*
 * Resolves the column references of a SELECT statement against its tables and records each bound
 * column in a ColumnIndex keyed by qualified name. resolveStatement runs fixed passes: it expands
 * the join chain, resolves the request's items, the WHERE condition, GROUP BY with ORDER BY,
 * HAVING, limit and offset, and finally the outer columns of subqueries in later tables. Columns
 * that match no select-list position or alias come back as leftover columns and are tied to a
 * table by resolveColumn. bindResult then merges this index into the outer resolver's index,
 * checks the grouping rules and passes the table-grouped columns and the aggregate flag to the
 * resolved statement. Subqueries in conditions and expressions get their own SelectResolver with
 * no outer resolver, sharing this resolver's query context and name resolver.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class SelectResolver extends BaseResolver<Session>
{
    /**
     * Every column bound by this resolver, keyed "tablePrefix.columnName". resetState empties it,
     * and bindResult copies entries from it into the outer resolver's index.
     */
    private ColumnIndex columnIndex = new ColumnIndex();
    private QueryContext context;
    private NameResolver nameResolver;
    /**
     * Set by resolveAggregation during resolveStatement and read later by bindResult, so
     * bindResult must run after resolveStatement.
     */
    private boolean hasAggregates = false;

    /**
     * One table's columns in the map built by groupByName. The position stays -1 until some caller
     * sets it.
     */
    public class ColumnGroup extends ArrayList<ColumnNode> implements ColumnSet
    {
        private int position = -1;

        @Override
        public int getPosition()
        {
            return position;
        }

        @Override
        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public List<ColumnNode> asList()
        {
            // Returns the group itself rather than a copy, so edits through the returned list
            // change the group.
            return (List<ColumnNode>) this;
        }

        @Override
        public void addColumn(ColumnNode column)
        {
            add(column);
        }
    }

    /**
     * init runs before context and nameResolver are assigned, so both fields are still null while
     * it runs.
     */
    SelectResolver(Session sessionContext, QueryContext queryContext, RequestNode node, BaseResolver<Session> outer, NameResolver namesp)
    {
        super(sessionContext, node, outer);
        init();
        context = queryContext;
        nameResolver = namesp;
    }

    /**
     * Names are compared through StringUtil.isSame. buildClause upper-cases function names before
     * it calls this.
     */
    public static boolean isAggregate(String name) {
        return StringUtil.isSame(name, AggregateNames.COUNT) ||
                StringUtil.isSame(name, AggregateNames.SUM) ||
                StringUtil.isSame(name, AggregateNames.AVG) ||
                StringUtil.isSame(name, AggregateNames.MIN) ||
                StringUtil.isSame(name, AggregateNames.MAX) ||
                StringUtil.isSame(name, AggregateNames.STDEV) ||
                StringUtil.isSame(name, AggregateNames.STDEVP) ||
                StringUtil.isSame(name, AggregateNames.VAR) ||
                StringUtil.isSame(name, AggregateNames.VARP) ||
                StringUtil.isSame(name, AggregateNames.COUNT_BIG) ||
                StringUtil.isSame(name, AggregateNames.CHECKSUM_AGG);
    }

    /**
     * buildClause passes upper-cased names here, so whether these mixed-case literals match
     * depends on how StringUtil.isSame compares.
     */
    public static boolean isWindowFunction(String name) {
        return StringUtil.isSame(name, "TumblingWindow") || StringUtil.isSame(name, "HoppingWindow") ||
                StringUtil.isSame(name, "_ROW_NUMBER_");
    }

    /**
     * Always throws. The table part of the message appears only when the context and its full name
     * are both non-null. Callers rely on this, for example by calling setTable right after the
     * null test in resolveColumn.
     */
    public static void throwAmbiguousColumn(String name, TableRef context) throws Exception {
        throw new Exception("Ambiguous column name '" + name + "' " + (context != null && context.getFullName() != null ? " for '" + context.getFullName() + "'" : ""));
    }

    private static void throwUnknownTable(String tableName, Exception parseEx) throws Exception {
        throw new Exception("Unknown table '" + tableName + "'", parseEx);
    }

    /**
     * Climbs from the column to its topmost ancestor so the message shows the SQL of the whole
     * clause rather than just the star.
     */
    private static void throwStarMisplaced(ColumnNode column) throws Exception {
        QueryNode e = column == null ? null : column.getParent();
        if (e != null) while (e.getParent() != null) e = e.getParent();
        throw new Exception("* cannot be put into clause " + e.toSql());
    }

    /**
     * With a null column the name reads ".." and the message names no clause. A column with no
     * parent gets the short message as well.
     */
    private static void throwUnknownColumn(ColumnNode column, Exception parseEx) throws Exception {
        String columnName = column == null ? ".." : column.getText();
        QueryNode e = column == null ? null : column.getParent();
        if (e != null) {
            while (e.getParent() != null) e = e.getParent();
            throw new Exception("Unknown column name '" + columnName + "'" + "in " + e.toSql(), parseEx);
        } else
            throw new Exception("Unknown column name '" + columnName + "'", parseEx);
    }

    /**
     * An empty complexExpression means the offending node is the column itself. For example,
     * column 'b' gives "Column or expression 'b' is invalid in the HAVING clause...", while an
     * enclosing expression is quoted in its place.
     */
    private static void throwNotInGroupBy(String fixedColumnName, String complexExpression, String clause) throws Exception {
        StringBuilder buffer = new StringBuilder();
        if (complexExpression.length() == 0)
            buffer.append("Column or expression '").append(fixedColumnName);
        else
            buffer.append("Expression '").append(complexExpression);
        buffer.append("' is invalid in the ").append(clause).append(" clause because it is not contained in either an aggregate function or the GROUP BY clause.");
        throw new Exception(buffer.toString());
    }

    // Expands '*' columns of the outer index with the columns bound in the current index.
    private void resolveStarColumns(ColumnIndex originalIndex, ColumnIndex currentIndex, int incx)
            throws Exception {
        // A top-level resolver has no outer index to merge into, so there is nothing to do.
        if (originalIndex == null) return;
        // Takes a snapshot first because the loop below removes from and adds to originalIndex,
        // and iterating its live value views would fail with a concurrent modification.
        ArrayList<ColumnNode> list = new ArrayList<ColumnNode>();
        for (ColumnIndex.ColumnBucket bucket : originalIndex.values()) {
            for (ColumnNode node : bucket.getColumns()) list.add(node);
        }
        for (ColumnNode column : list) {
            String fixedColumnName = column.getText();
            String fixedQualifier = column.getTable().getName();
            // Each bucket of the current index is handled on its own. The star's order is read
            // afresh for every bucket, the star is passed to removeColumn each time, and only the
            // first column of the bucket that is not in WHERE is added at that order.
            if (fixedColumnName.equals("*")) {
                for (ColumnIndex.ColumnBucket bucket : currentIndex.values()) {
                    // A bucket with two or more columns outside WHERE means the same qualified
                    // name is bound twice, so expanding it would be ambiguous.
                    if (bucket.hasMultipleVisible())
                        throwAmbiguousColumn(column.getText(), column.getTable());
                    int originalOrder = column.getOrder();
                    originalIndex.removeColumn(column);
                    for (ColumnNode stx : bucket.getColumns()) {
                        if (!stx.isInWhere()) {
                            originalIndex.addBinding(stx.getBindingLevel(), originalOrder++, stx);
                            break;
                        }
                    }
                }
            } else {
                // A named outer column is bound to the matching columns of the current index,
                // looked up by the same "qualifier.name" key form that ColumnIndex.key builds.
                String key = fixedQualifier + "." + fixedColumnName;
                if (currentIndex.containsKey(key)) {
                    ColumnIndex.ColumnBucket bucket = currentIndex.get(key);
                    if (bucket.hasMultipleVisible())
                        throwAmbiguousColumn(column.getText(), column.getTable());
                    for (ColumnNode node : bucket.getColumns()) {
                        if (!node.isInWhere()) column.bind(node);
                    }
                }
            }
        }
        // Columns used in WHERE are always copied into the outer index. Their ix of -1 makes no
        // difference, because takeFreeWeight gives WHERE columns Integer.MAX_VALUE.
        for (ColumnIndex.ColumnBucket bucket : currentIndex.values()) {
            for (ColumnNode node : bucket.getColumns()) {
                if (node.isInWhere()) originalIndex.addBinding(node.getBindingLevel(), -1, node);
            }
        }
    }

    /**
     * The column must already have a table, since the index key and groupByName both read it. With
     * ix -1, a column outside WHERE, GROUP BY and ORDER BY gets the next weight from the counter
     * (9999, 19999, ...).
     */
    private void registerColumn(ColumnNode column) throws Exception {
        Checks.check(column.getTable() != null);
        columnIndex.addBinding(getLevel(), -1, column);
    }

    /**
     * Gives an unqualified column a table and registers it, while already-qualified columns go
     * straight to registration. With no tables the column is unknown. With several tables, a '*'
     * is replaced by one copy per leaf table and the star itself is not registered, while other
     * names take the name resolver's default table or fail as ambiguous. With one table, or when
     * the column uses the first table, the first table is taken.
     */
    protected void resolveColumn(ColumnNode column, List<TableRef> params) throws Exception {
        Checks.check(column != null);
        Checks.check(column.isDeferred() || (!StringUtil.isEmpty(column.getText())));
        if (column.getTable() == null) {
            String fixedColumnName = column.getText();
            if (params.size() == 0) {
                throwUnknownColumn(column, null);
            } else if (params.size() > 1 && !column.usesFirstTable()) {
                if (fixedColumnName.equalsIgnoreCase("*")) {
                    for (TableRef param : params) {
                        for (TableRef starParam : flattenColumns(param)) {
                            ColumnNode starCol = column.duplicate();
                            starCol.setTable(starParam);
                            registerColumn(starCol);
                        }
                    }
                    return;
                }
                TableRef columnParam = nameResolver.getDefaultTable();
                if (columnParam == null) throwAmbiguousColumn(fixedColumnName, null);
                column.setTable(columnParam);
            } else {
                column.setTable(params.get(0));
            }
        }
        registerColumn(column);
    }

    /**
     * Gathers leaf tables in depth-first order. A table's join target is visited first, so its
     * leaves come before this table's own.
     */
    private static void collectColumns(List<TableRef> all, TableRef column) {
        if (column.isJoined())
            collectColumns(all, column.getJoin().getTable());
        // The body runs at most once because every path ends in break. A nested table is followed
        // recursively even when a subquery is also present, and a table with only a subquery, or
        // with neither, is added as itself.
        for (TableRef param = column.getNested(), joinParam = null; ; ) {
            SelectStatement subquery = column.getSubquery();
            if (param != null || subquery != null) {
                if (param != null) joinParam = param;
                else if (subquery != null) {
                    all.add(column);
                    break;
                }
                column = joinParam;
                collectColumns(all, column);
            } else {
                all.add(column);
                break;
            }
            break;
        }
    }

    /**
     * A table with a nested table contributes that table's leaves, otherwise itself, and then each
     * linked table in chain order. For example, a table linked to two others yields three entries.
     */
    public static List<TableRef> flattenColumns(TableRef param) {
        List<TableRef> list = new ArrayList<TableRef>();
        if (param.getNested() != null)
            collectColumns(list, param.getNested());
        else
            list.add(param);
        for (TableLink t = param.getLinks(); t != null; t = t.getNext())
            list.add(t.getTable());
        return list;
    }

    /**
     * Turns one select item into a node tree. A function call gets a wrapper chosen by its kind,
     * with its arguments built as children. Any other item builds its expression, or becomes a
     * column reference, or is rejected.
     */
    private ExpressionNode buildClause(SelectItem clause, QueryNode parent, boolean isSearch, List<TableRef> namespace) throws Exception {
        if (clause instanceof FunctionCall) {
            FunctionCall closure = (FunctionCall) clause;
            String methodName = closure.getText();
            // Upper-casing gives a single case for the name checks below. A null name stays null
            // and matches none of the named kinds.
            if (methodName != null) methodName = methodName.toUpperCase();
            ExpressionNode wrapper = null;
            boolean resolveColumns = false;
            if (isAggregate(methodName)) {
                // Rejects an aggregate nested directly inside another aggregate, where
                // parent.isAggregate() is true.
                if (parent != null && parent.isAggregate()) {
                    throw new Exception("Cannot perform an aggregate function on an expression containing an aggregate");
                }
                wrapper = new AggregateFunctionNode(closure, parent);
            } else if (StringUtil.isSame(methodName, "DISTINCT")) {
                wrapper = new DistinctNode(closure, parent);
            } else if (StringUtil.isSame(methodName, NamedFunctionNode.NAME)) {
                wrapper = new NamedFunctionNode(methodName, parent);
            } else if (StringUtil.isSame(methodName, ContextFunctionNode.NAME)) {
                wrapper = new ContextFunctionNode(methodName, parent, getSession(), context);
            } else {
                // This local Session hides the QueryContext field of the same name for the rest of
                // the block, while ContextFunctionNode above received the field.
                Session context = getSession();
                FunctionRegistry analyzer = context.getFunctionCatalog(getScope());
                FunctionBinding foundMethod = analyzer.find(closure);
                Checks.check(foundMethod != null);
                int paramDelta = 0;
                // Arguments of a server-side function are built only to find which table aliases
                // they reference. Exactly one alias, or none with a single table in scope, returns
                // a ServerFunctionNode at once, and no argument children are attached to it.
                if (foundMethod != null && foundMethod.isServerSide()) {
                    HashMap<String, TableRef> varQuePlaceholder = new HashMap<String, TableRef>();
                    for (Expression arg : closure.getArguments()) {
                        collectNames(buildExpression(arg, closure.getAlias(), null, null, isSearch, namespace), varQuePlaceholder);
                    }
                    if (varQuePlaceholder.size() == 1) {
                        TableRef firstParam = null;
                        for (TableRef param : varQuePlaceholder.values()) {
                            firstParam = param;
                            break; // Let us see the first item
                        }
                        return new ServerFunctionNode(closure, parent, firstParam);
                    } else if (varQuePlaceholder.size() == 0 && namespace.size() == 1) {
                        TableRef firstParam = namespace.get(0);
                        return new ServerFunctionNode(closure, parent, firstParam);
                    } else {
                        FunctionBinding testPureScalar = null;
                        try {
                            testPureScalar = analyzer.lookup(methodName, 1, null);
                        } catch (Exception ex) {}
                        // A function whose one-argument binding accepts this call's argument count
                        // is treated as a scalar function by forcing paramDelta to 1. For example,
                        // with min 1 and max 2, a call with 2 arguments passes.
                        int paramCount = closure.getArguments().size();
                        if (testPureScalar == null || testPureScalar.getMinArgs() > paramCount
                                || testPureScalar.getMaxArgs() < paramCount) {
                            throw new Exception("Statement clause with server-side function is not supported: " + ResultFormatter.getInstance().format(closure));
                        } else {
                            paramDelta = 1;
                        }
                    }
                } else if (isWindowFunction(methodName)) {
                    // Only the unwrapped call is kept here. The window node itself is built again
                    // below if a scalar wrapper is chosen.
                    WindowFunctionNode div = (WindowFunctionNode) WindowFunctionNode.create(closure, parent);
                    closure = div.getCall();
                }
                // With no decision yet, the function is evaluated as a scalar when it sits inside
                // a named or context function or an aggregate, or inside WHERE, GROUP BY or ORDER
                // BY. Otherwise it becomes a local function.
                if (paramDelta == 0) {
                    paramDelta = parent != null && (parent instanceof NamedFunctionNode
                            || parent instanceof ContextFunctionNode || parent.isAggregate()
                            || parent.isInWhere() || parent.isInGroupBy() || parent.isInOrderBy())
                            ? 1 : 0;
                }
                if (paramDelta != 0) {
                    if (isWindowFunction(methodName)) {
                        wrapper = WindowFunctionNode.create(closure, parent);
                        closure = ((WindowFunctionNode) wrapper).getCall();
                    } else {
                        FunctionBinding method = FunctionRegistry.INSTANCE.bind((Expression) closure);
                        ValueFormatter formatter = context.getValueFormatter();
                        wrapper = new ScalarFunctionNode(closure, method, methodName, parent, formatter);
                    }
                } else {
                    // For a local function the arguments are built with a null parent (see the
                    // loop below), so they are not placed under the wrapper while they are built.
                    wrapper = new LocalFunctionNode(methodName, parent);
                    resolveColumns = true;
                }
            }
            // Throughout this file, calling replaceChild with null as the old child is how a child
            // is added to a node.
            for (Expression arg : closure.getArguments()) {
                wrapper.replaceChild(null, buildExpression(arg, closure.getAlias(), resolveColumns ? null : wrapper, null, isSearch, namespace));
            }
            return wrapper;
        } else {
            Expression expr = clause.getExpression();
            if (expr != null)
                return buildExpression(expr, clause.getAlias(), parent, null, isSearch, namespace);
            else if (clause instanceof ColumnReference) {
                // An identifier whose table alias begins with this fixed prefix becomes a level-0
                // placeholder, which stays deferred until it is evaluated.
                if (clause instanceof IdentifierReference && clause.getTable() != null
                        && clause.getTable().getAlias() != null && clause.getTable().getAlias().startsWith("mq1234567890")) {
                    return new PlaceholderColumn(0, clause.getText(), clause.getTable());
                } else
                    return new ColumnReferenceNode(clause, parent, clause.getTable());
            } else
                throw new Exception("Not supported clause: " + clause.getText());
        }
    }

    /**
     * Walks children before the node itself and records each column's table under its upper-cased
     * alias, skipping the default alias. Aliases "t" and "T" therefore count as one table.
     */
    private void collectNames(QueryNode node, HashMap<String, TableRef> context) throws Exception {
        if (node.getChildren() != null) {
            for (ExpressionNode n : node.getChildren()) collectNames(n, context);
        }
        if (node instanceof ColumnNode) {
            TableRef paramSet = ((ColumnNode) node).getTable();
            if (paramSet != null) {
                String paramName = paramSet.getAlias();
                if (paramName != null && !paramName.equalsIgnoreCase(SqlNode.DEFAULT_ALIAS))
                    context.put(paramName.toUpperCase(), paramSet);
            }
        }
    }

    private ExpressionNode buildCondition(SearchCondition condition, String columnName, QueryNode parent, Join join, boolean isSearch, List<TableRef> namespace) throws Exception {
        if (condition instanceof LogicalCondition) {
            LogicalConditionNode p = new LogicalConditionNode((LogicalCondition) condition, parent, join, isSearch);
            p.setLeft(buildExpression(((LogicalCondition) condition).getLeft(), null, p, null, isSearch, namespace));
            p.setRight(buildExpression(((LogicalCondition) condition).getRight(), null, p, null, isSearch, namespace));
            return p;
        } else if (condition instanceof ComparisonCondition) {
            ComparisonNode pe = new ComparisonNode((ComparisonCondition) condition, parent, join, isSearch);
            Expression expr1 = ((ComparisonCondition) condition).getLeft();
            Expression expr2 = ((ComparisonCondition) condition).getRight();
            // A comparison with one side missing compares the other side with boolean true. When
            // both sides are null, buildExpression turns each into an empty literal.
            if (expr1 == null && expr2 != null) {
                expr1 = new Literal(DataType.BOOLEAN, "true");
            }
            if (expr2 == null && expr1 != null) {
                expr2 = new Literal(DataType.BOOLEAN, "true");
            }
            ExpressionNode e1 = buildExpression(expr1, null, pe, null, isSearch, namespace);
            ExpressionNode e2 = buildExpression(expr2, null, pe, null, isSearch, namespace);
            pe.setLeft(e1);
            pe.setRight(e2);
            return pe;
        } else if (condition instanceof NotCondition) {
            NotConditionNode p = new NotConditionNode((NotCondition) condition, parent, join, isSearch);
            p.replaceChild(null, buildExpression(((NotCondition) condition).getOperand(), null, p, join, isSearch, namespace));
            return p;
        } else if (condition instanceof SubqueryCondition) {
            // The subquery is resolved separately here only to learn which outer columns it
            // references.
            SelectStatement selectStatement = ((SubqueryCondition) condition).getSelect();
            List<OuterColumnNode> parameters = resolveSubqueryColumns(selectStatement, namespace);
            SubqueryExpression source = new SubqueryExpression(selectStatement);
            return new SubqueryConditionNode(parameters, source, columnName, parent, isSearch, context, nameResolver);
        } else {
            throw new Exception("Expression is not supported by condition clause: " + condition.toString());
        }
    }

    /**
     * Resolves the subquery with a fresh resolver that has no outer resolver, then wraps as
     * OuterColumnNode each subquery column that belongs to an outer table. An outer table is
     * skipped when the subquery's join chain has the same alias on the same table name. For
     * example, an outer "o" on orders is skipped when the subquery also reads orders o, but it
     * contributes o.id when the subquery reads items i and refers to o.id.
     */
    private List<OuterColumnNode> resolveSubqueryColumns(SelectStatement selectStatement,
            List<TableRef> outerScope) throws Exception {
        SelectResolver resolver = new SelectResolver(getSession(), context, selectStatement, null, nameResolver);
        ResolvedStatement statement = new ResolvedSubquery();
        resolver.resolve(statement);
        statement.setNameResolver(nameResolver);
        Hashtable<String, TableRef> paramMap = new Hashtable<String, TableRef>();
        Join key;
        // Follows the subquery's join chain from its first table and records each non-empty alias
        // in lower case.
        for (TableRef p = selectStatement.getFirstTable(); p != null;
             p = key == null ? null : key.getTable()) {
            if (!StringUtil.isEmpty(p.getAlias()))
                paramMap.put(p.getAlias().toLowerCase(), p);
            key = p.getJoin();
        }
        List<OuterColumnNode> parameters = new ArrayList<OuterColumnNode>();
        for (TableRef ns : outerScope) {
            String alias = ns.getAlias();
            // Lower-cased to match the keys in paramMap. A null alias skips the shadowing check
            // entirely.
            if (!StringUtil.isEmpty(alias)) alias = alias.toLowerCase();
            boolean hasParam = false;
            if (alias != null && paramMap.containsKey(alias)) {
                TableRef p = paramMap.get(alias);
                if (StringUtil.isSame(ns.getName(), p.getName())) {
                    hasParam = true;
                }
            }
            if (!hasParam) {
                for (ColumnNode column : statement.getColumns(ns.getAlias())) {
                    parameters.add(new OuterColumnNode(column));
                }
            }
        }
        return parameters;
    }

    /**
     * Main dispatcher from parser expressions to nodes. A null expression becomes an empty
     * literal, and a subquery that is not a SelectQuery ends in the "not supported" exception.
     */
    private ExpressionNode buildExpression(Expression expr, String newColumnName, QueryNode parent, Join join, boolean isSearch, List<TableRef> namespace)
            throws Exception {
        if (expr == null) expr = new Literal(LiteralValue.empty());
        if (expr instanceof SelectItem) {
            return buildClause((SelectItem) expr, parent, isSearch, namespace);
        } else if (expr instanceof SearchCondition) {
            return buildCondition((SearchCondition) expr, newColumnName, parent, join, isSearch, namespace);
        } else if (expr instanceof Literal) {
            return new LiteralNode((Literal) expr, parent, newColumnName);
        }
        if (expr instanceof ReservedExpression) {

        }
        if (expr instanceof SubqueryExpression) {
            SelectStatement selectQuery = ((SubqueryExpression) expr).getSelect();
            if (selectQuery instanceof SelectQuery) {
                // A subquery on a side of a value comparison is built as a scalar subquery when it
                // selects one item. With more items it becomes a row subquery that carries the
                // item count.
                boolean parentIsFunction = false;
                if (!parentIsFunction) {
                    if (parent != null && parent instanceof ComparisonNode
                            && ((ComparisonNode) parent).isValueComparison())
                        parentIsFunction = true;
                }
                if (parentIsFunction) {
                    int columnCount = ((SelectQuery) selectQuery).getItems().size();
                    if (columnCount == 1) {
                        return new ScalarSubqueryNode((SubqueryExpression) expr,
                                newColumnName, parent, isSearch, context, nameResolver);
                    } else {
                        return new RowSubqueryNode((SubqueryExpression) expr,
                                newColumnName, parent, isSearch, context, nameResolver, columnCount);
                    }
                }
                // Any other subquery is correlated when it references outer tables and plain
                // otherwise.
                List<OuterColumnNode> parameters = resolveSubqueryColumns(selectQuery, namespace);
                if (parameters != null && parameters.size() != 0) {
                    // The flag passed first is true exactly when the subquery has a parent node.
                    boolean noParams = parent != null;
                    return new CorrelatedSubqueryNode(noParams, parameters, (SubqueryExpression) expr, newColumnName,
                            parent, isSearch, context, nameResolver);
                } else {
                    return new SubqueryNode((SubqueryExpression) expr, newColumnName, parent,
                            isSearch, context, nameResolver);
                }
            }
        }
        if (expr instanceof ExpressionList) {
            return buildCompound((ExpressionList) expr, newColumnName, parent, join, isSearch, namespace);
        }
        throw new Exception("Expression is not supported: "
                + expr.toString());
    }

    /**
     * Each list item is built with the list node as its parent, then complete is called once all
     * the children are in place.
     */
    private ExpressionNode buildCompound(ExpressionList compound, String newColumnName, QueryNode parent, Join join, boolean isSearch, List<TableRef> namespace) throws Exception {
        Expression[] exprList = compound.getItems();
        ExpressionListNode p = new ExpressionListNode(parent);
        for (Expression expr : exprList) {
            p.replaceChild(null, buildExpression(expr, newColumnName, p, join, isSearch, namespace));
        }
        p.complete();
        return p;
    }

    /**
     * Walks the tree children-first. A column in ORDER BY, GROUP BY or HAVING that names a select
     * item by 1-based position or by alias is replaced with that item's built expression, and the
     * new expression is walked again without a selection. All other columns are returned so the
     * caller can bind them.
     */
    protected ArrayList<ColumnNode> resolveOrderItems(QueryNode root, ItemList<SelectItem> selection, Join join, boolean isSearch, List<TableRef> namescape) throws Exception {
        ArrayList<ColumnNode> errorColumns = new ArrayList<ColumnNode>();
        if (root == null) return errorColumns;
        if (root.getChildren() != null) {
            // Copies the children to an array because replaceChild during recursion changes the
            // live child list.
            ExpressionNode[] children = root.getChildren().toArray(new ExpressionNode[root.getChildren().size()]);
            for (ExpressionNode child : children) {
                errorColumns.addAll(resolveOrderItems(child, selection, join, isSearch, namescape));
            }
        }
        // SubqueryConditionNode is a ColumnNode type, but it is not treated as a column here.
        if (root instanceof ColumnNode && !(root instanceof SubqueryConditionNode)) {
            ColumnNode column = (ColumnNode) root;
            int selectIndex = -1;
            if (column.isInOrderBy()) {
                selectIndex = parsePosition(column.getColumnName());
                if (selectIndex >= 0) {
                    // For example, with three select items "ORDER BY 2" picks the item at index 1,
                    // while 0 or 4 throws.
                    if (selectIndex == 0 || selectIndex > selection.size())
                        throw new Exception("The ORDER BY position number "
                                + selectIndex + " is out of range of the number of items in the select list.");
                    selectIndex--;
                }
            }
            if (selectIndex < 0 && (column.isInOrderBy() || column.isInGroupBy() || column.isInHaving())) {
                selectIndex = findSelectIndex(column, selection);
            }
            if (selectIndex >= 0) {
                SelectItem selectClause = selection.get(selectIndex);
                QueryNode parent = root.getParent();
                ExpressionNode selectExpr = buildExpression(selectClause, selectClause.getAlias(), parent, join, isSearch, namescape);
                // The replacement goes into the tree only when the column has a parent. A
                // parentless root is not swapped, but its replacement is still walked.
                if (parent != null) parent.replaceChild(column, selectExpr);
                return resolveOrderItems(selectExpr, null, join, isSearch, namescape);
            } else {
                errorColumns.add(column);
            }
        }
        // Else All columns are good
        return errorColumns;
    }

    private TableRef wrapColumn(RequestNode request, TableRef node) {
        return wrapJoinChain(request, node);
    }

    private void resolveFinalList(ArrayList<TableRef> columns) throws Exception {
        if (columns.size() > 0)
            expandJoins(columns);
    }

    /**
     * getSelectItems returns the GROUP BY list, getOrderItems the ORDER BY list and getFromItems
     * the request's items, which act as the selection.
     */
    private void resolveAggregation(RequestNode request, ArrayList<TableRef> columns) throws Exception {
        hasAggregates = resolveGroupingSet(getSelectItems(request), getOrderItems(request),
                columns, getFromItems(request));
    }

    private ItemList<Expression> getSelectItems(RequestNode request) throws Exception {
        return selectList(request);
    }

    private ItemList<OrderItem> getOrderItems(RequestNode request) throws Exception {
        return orderList(request);
    }

    private ItemList<SelectItem> getFromItems(RequestNode request) throws Exception {
        return fromList(request);
    }

    /**
     * This step resolves the HAVING condition through resolveProjections.
     */
    private void resolveOrder(RequestNode request, ArrayList<TableRef> columns) throws Exception {
        resolveProjections(request, columns);
    }

    private void applyOptions(RequestNode request, ResolvedStatement targetStatement) throws Exception {
        applyQueryOptions(request, targetStatement);
    }

    private void resolveSubqueryBindings(ResolvedStatement targetStatement, ArrayList<TableRef> columns) throws Exception {
        resolveSubqueries(targetStatement, columns);
    }

    private void resolveFromList(RequestNode request, ArrayList<TableRef> columns) throws Exception {
        resolveFromClauses(request.getItems(), columns);
    }

    /**
     * Finds the select item whose alias equals the column name. When both the column and the item
     * have a table alias, only the same alias matches and the first such match wins at once.
     * Otherwise a second match is ambiguous. For example, items "a.x AS x" and "b.y AS x" with an
     * unqualified ORDER BY x throw.
     */
    private int findSelectIndex(ColumnNode column, ItemList<SelectItem> selection) throws Exception {
        if (selection == null) return -1;
        String columnName = column.getColumnName();
        TableRef belongTo = column.getTable();
        String alias = belongTo == null ? null : belongTo.getAlias();
        String foundAlias = null;
        int foundIx = -1;
        int i = -1;
        for (SelectItem select : selection) {
            i++;
            if (StringUtil.isSame(columnName, select.getAlias())) { // If Column Names Match.
                if (alias != null) {
                    TableRef belongFound = select.getTable();
                    if (belongFound != null) {
                        foundAlias = belongFound.getAlias();
                        if (!StringUtil.isEmpty(foundAlias)) {
                            if (StringUtil.isSame(foundAlias, alias)) {
                                foundIx = i;
                                break;
                            }
                            continue;
                        }
                    }
                }
                if (foundIx >= 0) {
                    throwAmbiguousColumn(columnName, column.getTable());
                }
                foundIx = i;
            }
        }
        return foundIx;
    }

    /**
     * Returns false when there is no GROUP BY and no ORDER BY. Each list is built under a
     * GroupingNode. A first pass with the selection replaces positions and aliases and binds what
     * is left, and a second pass without a selection collects the column nodes that remain.
     */
    private boolean resolveGroupingSet(ItemList<Expression> selectList,
                                       ItemList<OrderItem> orderList, List<TableRef> namespace,
                                       ItemList<SelectItem> selection) throws Exception {
        if (selectList == null || selectList.size() == 0) {
            if (orderList == null || orderList.size() == 0)
                return false;
        }
        GroupingNode orderNode = null;
        ArrayList<ColumnNode> errorColumns = null;
        GroupingNode groupNode = null;
        ArrayList<ColumnNode> groupErrorColumns = null;
        boolean newAggregateFlag = false;
        if (orderList != null && orderList.size() > 0) {
            Hashtable<ExpressionNode, OrderItem> orderListTable = new Hashtable<ExpressionNode, OrderItem>();
            orderNode = new GroupingNode(null, orderList);
            orderNode.setOrderMap(orderListTable);
            for (OrderItem order : orderList) {
                ExpressionNode ntab = buildExpression(order.getExpression(),
                        null, orderNode, null, false, namespace);
                orderNode.replaceChild(null, ntab);
                orderListTable.put(ntab, order);
            }
            for (ColumnNode errorColumn : resolveOrderItems(orderNode, selection, null, false, namespace)) {
                resolveColumn(errorColumn, namespace);
            }
            // With no selection, every column node that remains is returned, so errorColumns holds
            // all ORDER BY columns after substitution.
            errorColumns = resolveOrderItems(orderNode, null, null, false, namespace);
            for (ColumnNode column : errorColumns) {
                // An aggregate ORDER BY column forces the aggregate flag, and then the GROUP BY
                // node is built without the ORDER BY list.
                if (column.isAggregate()) {
                    newAggregateFlag = true;
                    break;
                }
            }
        }
        if (selectList != null && selectList.size() > 0) {
            groupNode = new GroupingNode(selectList, newAggregateFlag ? null : orderList);
            for (Expression node : selectList) {
                ExpressionNode ntab = buildExpression(node,
                        null, groupNode, null, false, namespace);
                groupNode.replaceChild(null, ntab);
            }
            for (ColumnNode errorColumn : resolveOrderItems(groupNode, selection, null, false, namespace)) {
                resolveColumn(errorColumn, namespace);
            }
            groupErrorColumns = resolveOrderItems(groupNode, null, null, false, namespace);
        }
        // Matching runs only when both ORDER BY and GROUP BY exist and no ORDER BY column is
        // aggregate.
        if (!newAggregateFlag && errorColumns != null && groupErrorColumns != null) {
            List<ExpressionNode> orderItems = orderNode.getChildren();
            List<ExpressionNode> groupItems = groupNode.getChildren();
            // The loop walks backwards because orderNode.removeChild shrinks orderItems. An ORDER BY item equal
            // to a GROUP BY item is marked shared, its own columns leave the index, and it is
            // dropped from orderNode. The first item found with no GROUP BY match makes the method
            // return true at once.
            for (int i = orderItems.size() - 1; i >= 0; i--) {
                ExpressionNode parent1 = orderItems.get(i);
                boolean found = false;
                for (int j = 0; j < groupItems.size(); j++) {
                    ExpressionNode parent2 = groupItems.get(j);
                    if (parent1.isSameAs(parent2)) {
                        found = true;
                        groupNode.markShared(parent2);
                        for (ColumnNode errorColumn : resolveOrderItems(parent1, null, null, false, namespace)) {
                            columnIndex.removeColumn(errorColumn);
                        }
                        orderNode.removeChild(parent1);
                        break;
                    }
                }
                if (!found) {
                    return true;
                }
            }
        }
        // True when ORDER BY has an aggregate column. A plain false means there was no ORDER BY,
        // or every ORDER BY item matched a GROUP BY item.
        return newAggregateFlag;
    }

    /**
     * Only all-digit names count as positions. "2" gives 2, and "-1", "a1" or null give -1. A
     * digit string longer than int range makes parseInt throw NumberFormatException.
     */
    private int parsePosition(String columnName) throws Exception {
        if (columnName == null) return -1;
        if (columnName.matches("[0-9]+")) return Integer.parseInt(columnName);
        return -1;
    }

    /**
     * Used for WHERE, for each join's ON condition and for HAVING. Only HAVING passes a selection,
     * so only HAVING columns can resolve to select aliases.
     */
    private void resolveJoinCondition(SearchCondition joinCondition, ArrayList<TableRef> namespace, Join join, boolean isSearch, ItemList<SelectItem> selection) throws Exception {
        if (joinCondition == null) return;
        ExpressionNode conditionNode = buildExpression((Expression) joinCondition, null, null, join, isSearch, namespace);
        for (ColumnNode errorCol : resolveOrderItems(conditionNode, selection, join, isSearch, namespace))
            resolveColumn(errorCol, namespace);
    }

    /**
     * Sorts the topmost expressions holding each column into GROUP BY, ORDER BY and HAVING sets,
     * applies the placement rules for '*', then checks each set against the GROUP BY keys.
     */
    private static void validateGroupBy(TreeMap<String, ColumnSet> grouped) throws Exception {
        HashSet<ExpressionNode> orderColumns = new HashSet<ExpressionNode>();
        HashSet<ExpressionNode> groupColumns = new HashSet<ExpressionNode>();
        HashSet<ExpressionNode> havingColumns = new HashSet<ExpressionNode>();
        boolean hasAggregates = false;
        for (ColumnSet group : grouped.values()) {
            for (int i = 0; i < group.asList().size(); i++) {
                ColumnNode refColumn = group.asList().get(i);
                if (refColumn.isAggregate()) hasAggregates = true;
                if (StringUtil.isSame(refColumn.getText(), "*")) {
                    if (refColumn.isInWhere() || refColumn.isInGroupBy())
                        throwStarMisplaced(refColumn);
                    if (refColumn.isAggregate()) {
                        QueryNode e = refColumn;
                        while (e.getParent() != null) e = e.getParent();
                        if (e.isAggregate() && !((AggregateNode) e).allowsStar()) {
                            throwStarMisplaced(refColumn);
                        }
                    }
                }
                // GROUP BY is tested first, so a column flagged for several clauses is filed under
                // GROUP BY only.
                if (refColumn.isInGroupBy()) {
                    if (refColumn.isAggregate()) {
                        throw new Exception("Cannot use an aggregate in GROUP BY clause");
                    }
                    addGroupKey(refColumn, groupColumns);
                } else if (refColumn.isInOrderBy()) {
                    addGroupKey(refColumn, orderColumns);
                } else if (!refColumn.isAggregate() && !refColumn.isDeferred() && refColumn.isInHaving()) {
                    addGroupKey(refColumn, havingColumns);
                }
            }
        }
        // ORDER BY is checked only when aggregates or GROUP BY keys exist. HAVING is always
        // checked, so with no GROUP BY any non-aggregate HAVING column fails.
        if (hasAggregates || groupColumns.size() > 0) {
            checkGrouping(orderColumns, groupColumns, "ORDER BY");
        }
        checkGrouping(havingColumns, groupColumns, "HAVING");
    }

    // Adds the topmost expression below the clause root that contains the column.
    private static void addGroupKey(ColumnNode refColumn, HashSet<ExpressionNode> group) {
        ExpressionNode lastColumn = refColumn;
        QueryNode e = lastColumn;
        // For example, column x inside x+1 under a clause root gives x, then +, and stops when +
        // has the parentless root above it, so x+1 is added.
        while (e instanceof ExpressionNode && e.getParent() != null) {
            lastColumn = (ExpressionNode) e;
            e = e.getParent();
        }
        group.add(lastColumn);
    }

    /**
     * Aggregate expressions are exempt. The empty second argument makes the message name the
     * column alone when the whole key is that column.
     */
    private static void checkGrouping(HashSet<ExpressionNode> targets, HashSet<ExpressionNode> groupKeys, String level) throws Exception {
        for (ExpressionNode columnKey : targets) {
            if (columnKey.isAggregate()) continue;
            QueryNode wrongRefColumn = findUngroupedColumn(columnKey, groupKeys);
            if (wrongRefColumn != null) {
                throwNotInGroupBy(wrongRefColumn.toSql(),
                        columnKey == wrongRefColumn ? "" : columnKey.toSql(),
                        level);
            }
        }
    }

    /**
     * Returns null when the node equals a grouping key or sits directly under an
     * AggregateScopeNode. Otherwise it searches the non-deferred, non-aggregate children and
     * returns the first leaf that matches no key. For example, with GROUP BY a, the ORDER BY
     * expression a+b yields b.
     */
    static QueryNode findUngroupedColumn(QueryNode refColumn,
                                   HashSet<ExpressionNode> groupKeys) throws Exception {
        for (ExpressionNode key : groupKeys) {
            if (refColumn.isSameAs(key)) {
                return null;
            }
        }
        if (refColumn.getParent() != null) {
            if (refColumn.getParent() instanceof AggregateScopeNode)
                return null;
        }
        List<ExpressionNode> innerNodes = refColumn.getChildren();
        if (innerNodes != null) {
            for (ExpressionNode n : innerNodes) {
                if (n.isDeferred() || n.isAggregate())
                    continue;
                QueryNode returnInnerNode = findUngroupedColumn(n, groupKeys);
                if (returnInnerNode != null) return returnInnerNode;
            }
            return null;
        } else {
            // This leaf is not in the grouping key.
            return refColumn;
        }
    }

    /**
     * The result is cached inside the index, and removeColumn and clear drop that cache.
     */
    private TreeMap<String, ColumnSet> groupedColumns() throws Exception {
        return columnIndex.groupByName();
    }

    @Override
    protected ArrayList<TableRef> resolveStatement(ResolvedStatement targetStatement, RequestNode request) throws Exception {
        ArrayList<TableRef> list = super.resolveStatement(targetStatement, request);
        // Joins are expanded first so the table list holds every joined table before the items and
        // WHERE are resolved. HAVING comes after GROUP BY and ORDER BY, and subqueries come last,
        // once all the tables are known.
        resolveFinalList(list);
        resolveFromList(request, list);
        resolveJoinCondition(request.getWhere(), list, null, false, null);
        resolveAggregation(request, list);
        resolveOrder(request, list);
        applyOptions(request, targetStatement);
        resolveSubqueryBindings(targetStatement, list);
        return list;
    }

    @Override
    protected void resetState(List<ChildResolver<Session>> children) {
        // The index is cleared together with its grouped cache.
        super.resetState(children);
        columnIndex.clear();
    }

    @Override
    protected void bindResult(int incOrDec, ResolvedStatement targetStatement) throws Exception {
        // Merges this index into the outer resolver's index before validation, so the outer index
        // picks up star expansions and WHERE columns from this level. A resolver with no outer
        // resolver skips the merge.
        resolveStarColumns(getOuter() == null ? null : ((SelectResolver) getOuter()).columnIndex, columnIndex, incOrDec);
        validateGroupBy(groupedColumns());
        targetStatement.setColumns(groupedColumns(), hasAggregates);
    }

    @Override
    protected TableRef resolveRoot(RequestNode request) {
        // Turns a comma-separated FROM list into an inner join chain before resolution uses the
        // root.
        return wrapColumn(request, super.resolveRoot(request));
    }

    /**
     * Each item is built without a parent and without a selection, so every column it contains
     * comes back from resolveOrderItems and is bound to a table.
     */
    protected void resolveFromClauses(ItemList<SelectItem> clauses, ArrayList<TableRef> params) throws Exception {
        for (SelectItem clause : clauses) {
            ExpressionNode e = buildExpression(clause, clause.getAlias(), null, null, false, params);
            List<ColumnNode> errorColumns = resolveOrderItems(e, null, null, false, params);
            for (ColumnNode errorColumn : errorColumns) {
                resolveColumn(errorColumn, params);
            }
        }
    }

    /**
     * Each of these accessors casts, so the request must be a SelectQuery. selectList returns the
     * GROUP BY list.
     */
    protected ItemList<Expression> selectList(RequestNode request) throws Exception {
        return ((SelectQuery) request).getGroupBy();
    }

    protected ItemList<OrderItem> orderList(RequestNode request) throws Exception {
        return ((SelectQuery) request).getOrderBy();
    }

    protected ItemList<SelectItem> fromList(RequestNode request) throws Exception {
        return request.getItems();
    }

    protected void resolveProjections(RequestNode request, ArrayList<TableRef> params) throws Exception {
        resolveJoinCondition(((SelectQuery) request).getHaving(), params, null, true, request.getItems());
    }

    protected void applyQueryOptions(RequestNode request, ResolvedStatement targetStatement) throws Exception {
        SelectQuery st = (SelectQuery) request;
        targetStatement.setLimit(st.getLimit());
        targetStatement.setOffset(st.getOffset());
    }

    protected void expandJoins(ArrayList<TableRef> columns) throws Exception {
        // Expects only the root table. Each joined table is appended before its ON condition is
        // resolved, so the condition sees only the tables up to that point. For A JOIN B JOIN C,
        // B's condition sees [A,B] and C's sees [A,B,C].
        Checks.check(columns.size() == 1);
        TableRef pJoin;
        for (Join join = columns.get(0).getJoin();
             join != null; join = pJoin.getJoin()) {
            pJoin = join.getTable();
            columns.add(pJoin);
            resolveJoinCondition(join.getCondition(), columns, join, false, null);
        }
    }

    protected void resolveSubqueries(ResolvedStatement targetStatement, ArrayList<TableRef> columns) throws Exception {
        // Starts at index 1, so only joined tables after the first are checked for subqueries.
        for (int i = 1; i < columns.size(); i++) {
            TableRef pr = columns.get(i);
            if (TableRefs.hasSubquery(pr)) {
                List<OuterColumnNode> params = resolveSubqueryColumns(pr.getSubquery(), columns);
                for (OuterColumnNode p : params) {
                    ColumnNode column = p.getColumn();
                    // Each outer column is detached from its parent before it is bound against
                    // this query's tables.
                    p.setParent((QueryNode) null);
                    resolveColumn(column, columns);
                }
                targetStatement.addOuterColumns(pr.getSubquery(), new OuterColumnList(params));
            }
        }
    }

    // Chains several FROM tables into inner joins, the WHERE condition going to the last join.
    protected TableRef wrapJoinChain(RequestNode request, TableRef nc) {
        SelectQuery st = (SelectQuery) request;
        SearchCondition criteria = request.getWhere();
        ItemList selectList = st.getTables();
        // Runs only when the root has no join and the FROM list has more than one table. For A, B,
        // C it builds B joined to C with the WHERE condition, then A joined to that with no
        // condition, and returns the new A.
        if (nc != null && nc.getJoin() == null && selectList.size() > 1) {
            TableRef pr = (TableRef) selectList.get(selectList.size() - 1);
            nc = null;
            for (int i = selectList.size() - 2; i >= 0; i--) {
                Join join = new Join(JoinType.INNER, pr, criteria);
                TableRef p = (TableRef) selectList.get(i);
                // The copy keeps catalog, schema, name, alias, subquery and links, and sets the
                // join. The remaining constructor arguments are null.
                nc = new TableRef(p.getCatalog(), p.getSchema(), p.getName(), p.getAlias(), join, null, p.getSubquery(), null, p.getLinks());
                criteria = null;
                pr = nc;
            }
        }
        return nc;
    }

    /**
     * A literal of unknown type that carries the identifier as its text. It reports itself as
     * deferred except while it is being evaluated.
     */
    class PlaceholderColumn extends LiteralNode
    {
        private boolean resolving = false;

        public PlaceholderColumn(int incx, String identifier, TableRef param) {
            super(new Literal(new LiteralValue(DataType.UNKNOWN, identifier)), null, identifier, identifier);
            setLevel(incx);
            setBindingLevel(incx);
            setTable(param);
        }

        @Override
        public void bindEmpty(ResolvedStatement targetStatement) throws Exception {
            // Nothing to do
        }

        @Override
        public ResolvedValue resolveWith(DataRow row) throws Exception {
            // The finally block resets the flag even when evaluation throws, so the placeholder
            // never stays marked as not deferred.
            try {
                resolving = true;
                return super.resolveWith(row);
            } finally {
                resolving = false;
            }
        }

        @Override
        public boolean isDeferred() {
            return !resolving;
        }

        @Override
        protected SqlNode copy() throws Exception {
            // The copy keeps level, text and table, while the resolving flag starts false again.
            return new PlaceholderColumn(getLevel(), getText(), getTable());
        }
    }

    /**
     * Sorted with NameComparator. Each bucket holds the bound columns that share one
     * "tablePrefix.columnName" key.
     */
    public class ColumnIndex extends TreeMap<String, ColumnIndex.ColumnBucket> {
        private TreeMap<String, ColumnSet> groupedCache = null;
        /**
         * Starts at -1, so the weights it generates are 9999, 19999, 29999 and so on.
         */
        private int resolversCount = -1;

        public ColumnIndex() {
            super(new NameComparator());
        }

        /** Empties the index and drops the grouped cache with it. */
        @Override
        public void clear() {
            super.clear();
            groupedCache = null;
        }

        // Columns of WHERE, GROUP BY and ORDER BY sort after all others.
        private int takeFreeWeight(int incx, ExpressionNode column) {
            if (column != null && (column.isInWhere() || column.isInGroupBy()
                    || column.isInOrderBy())) return Integer.MAX_VALUE;
            // An explicit non-negative order is used as it is. For example, a star's order of 3
            // passed from resolveStarColumns yields weight 3.
            if (incx >= 0) return incx;
            resolversCount += 10000;
            return resolversCount;
        }

        private String key(String id, String tablePrefix) {
            // For example, id "id" and prefix "t" give "t.id".
            return tablePrefix + "." + id;
        }

        /**
         * Creates the bucket on first use of a key. The bucket then binds the column and records
         * its weight.
         */
        public void addBinding(int incx, int ix, ColumnNode column) throws Exception {
            String prefix = key(column.getColumnName(), column.getTablePrefix());
            ColumnBucket list = null;
            if (containsKey(prefix)) {
                list = get(prefix);
            } else {
                list = new ColumnBucket();
                put(prefix, list);
            }
            list.addColumn(incx, takeFreeWeight(ix, column), column);
        }

        public void removeColumn(ColumnNode column) {
            // The column must already be held by a bucket. An emptied bucket is removed from the
            // map, and the grouped cache is always dropped.
            ColumnBucket list = column.getBucket();
            String prefix = key(column.getColumnName(), column.getTablePrefix());
            Checks.require(list != null, "Associated node is not assigned");
            list.getColumns().remove(column);
            if (list.getColumns().size() == 0) {
                remove(prefix);
            }
            groupedCache = null;
        }

        /**
         * Columns are grouped by their table's full name. The result is cached until removeColumn
         * or clear drops it.
         */
        public TreeMap<String, ColumnSet> groupByName() throws Exception {
            if (groupedCache != null) return groupedCache;
            TreeMap<String, ColumnSet> grouped = new TreeMap<String, ColumnSet>(new NameComparator());
            for (ColumnBucket bucket : values()) {
                for (ColumnNode column : bucket.getColumns()) {
                    // Groups by the table's full name, so every indexed column must have a table.
                    String name = column.getTable().getFullName();
                    ColumnSet columns = null;
                    if (grouped.containsKey(name))
                        columns = grouped.get(name);
                    else {
                        columns = new ColumnGroup();
                        grouped.put(name, columns);
                    }
                    columns.addColumn(column);
                }
            }
            groupedCache = grouped;
            return grouped;
        }

        /**
         * Returns a new flat list, so callers may change the index while they iterate it.
         */
        public List<ColumnNode> allColumns() {
            List<ColumnNode> list = new ArrayList<ColumnNode>();
            for (ColumnBucket bucket : values()) {
                for (ColumnNode column : bucket.getColumns()) list.add(column);
            }
            return list;
        }

        public class ColumnBucket {
            private ArrayList<ColumnNode> columns = new ArrayList<ColumnNode>();

            /**
             * bindTo returns the node to store, bound to this bucket at the given level. That node
             * takes the original's place under its parent, so the query tree and the bucket refer
             * to the same node.
             */
            public void addColumn(int incOrDec, int incx, ColumnNode column) throws Exception {
                Checks.check(column != null);
                QueryNode parentCall = column.getParent();
                ColumnNode newColumn = column.bindTo(incOrDec, this);
                newColumn.setOrder(incx);
                if (parentCall != null) {
                    parentCall.replaceChild(column, newColumn);
                }
                columns.add(newColumn);
            }

            /**
             * Counts only columns outside WHERE. Two such columns under one key make star
             * expansion and named binding ambiguous.
             */
            public boolean hasMultipleVisible() {
                int cz = 0;
                for (ColumnNode column : columns) {
                    if (!column.isInWhere()) cz++;
                }
                return cz > 1;
            }

            public ArrayList<ColumnNode> getColumns() {
                return columns;
            }
        }
    }
}
