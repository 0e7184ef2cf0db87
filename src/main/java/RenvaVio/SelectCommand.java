/*
 * Evaluates a parsed SELECT entirely in memory: every source is read to its end into a Relation, a
 * list of Object[] rows with each table's name, columns and offset, and every later step works on
 * those lists. Expressions and conditions are evaluated recursively by value and test against a
 * Context holding one row and, for a grouped result, its group. A CROSS APPLY goes to a second
 * SelectCommand whose opened field already holds the read tables. The statement in select must be
 * set, by load or by the view constructor, before prepare or execute.
 */
package RenvaVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a SELECT: reads each FROM table (a system table, a local view, a derived table or a table of
 * the script engine), joins them, keeps the rows WHERE accepts (or has CrossApplyRewriter apply the
 * functions of a CROSS APPLY to those rows, see apply), groups them and computes the
 * aggregates, keeps the groups HAVING accepts, projects the select list, sorts by ORDER BY and
 * applies OFFSET and LIMIT. SelectResolver binds and checks the statement before it runs.
 * Comparisons of text ignore case; a comparison with NULL is unknown.
 */
class SelectCommand extends SqlCommand {
    private SelectQuery select;
    /** The FROM tables' rows, when another command has read them (the FROM tables of a CROSS APPLY). */
    private Relation opened;

    public SelectCommand() {
    }

    /** A command for the query of a view or of a derived table. */
    SelectCommand(ConnectionProperties3 connection, SelectStatement select) {
        init(connection);
        this.select = (SelectQuery) select;
    }

    @Override
    public void load(SqlScanner scanner) {
        super.load(scanner);
        select = (SelectQuery) scanner.getSelect();
    }

    /** Binds and checks the statement before any table is read. */
    @Override
    public void prepare() throws Exception {
        resolve();
    }

    @Override
    public Cursor execute() throws Exception {
        // When opened is set the loop runs over an empty list, so the FROM tables are not read a
        // second time.
        Relation from = opened;
        for (TableRef table : opened != null ? new ItemList<TableRef>() : select.getTables()) {
            Relation next = openSource(table);
            // The FROM list is a cross join in order, with WHERE tested afterwards: 3 rows by 4
            // rows give 12 candidate rows.
            from = from == null ? next : join(from, next, JoinType.CROSS, null);
        }
        if (from == null) {
            // Without a FROM, one empty row lets a select list of constants give one result row.
            from = new Relation();
            from.rows.add(new Object[0]);
        }
        resolve();

        boolean applies = select.getFirstTable() != null && select.getFirstTable().getAppliedTable() != null;
        if (applies) from = apply(from);
        // When applying, WHERE was already given to the inner query in apply, so it is not tested
        // again here.
        SearchCondition where = applies ? null : new PredicateRewriter(connection).rewriteWhere(select);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] row : from.rows) {
            // Only TRUE keeps a row; FALSE and unknown (null) drop it.
            if (where == null || Boolean.TRUE.equals(test(where, new Context(from, row, null)))) rows.add(row);
        }

        // The units of the result: one per row, or one per group when the statement groups.
        List<Context> units = new ArrayList<Context>();
        if (isGrouped()) {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
            // Aggregates without GROUP BY make one group of all rows, even when there are none, so
            // COUNT(*) over no rows gives 0; the loop below then runs over nothing.
            if (select.getGroupBy().isEmpty()) groups.put(new ArrayList<Object>(), rows);
            for (Object[] row : select.getGroupBy().isEmpty() ? new ArrayList<Object[]>() : rows) {
                List<Object> key = new ArrayList<Object>();
                // groupKey folds case and trailing zeros, so 'ABC' and 'abc', or 2 and 2.0, share
                // a group; the LinkedHashMap keeps groups in the order of their first row.
                for (Expression e : select.getGroupBy()) key.add(groupKey(value(e, new Context(from, row, null))));
                groups.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
            }
            for (List<Object[]> group : groups.values()) {
                // A unit's row is its group's first row, so plain columns of a grouped query show
                // that row's values; an empty group has no row.
                Context unit = new Context(from, group.isEmpty() ? null : group.get(0), group);
                if (select.getHaving() == null || Boolean.TRUE.equals(test(select.getHaving(), unit))) units.add(unit);
            }
        } else {
            for (Object[] row : rows) units.add(new Context(from, row, null));
        }

        // The result columns: each select item gives one, a * all the columns of its tables.
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<Object> sources = new ArrayList<Object>();
        // itemStart maps each select item to its first result column, since a * expands: SELECT *,
        // x over a table of 3 columns gives [0, 3].
        int[] itemStart = new int[select.getItems().size()];
        for (int i = 0; i < itemStart.length; i++) {
            SelectItem item = select.getItems().get(i);
            itemStart[i] = columns.size();
            if (item instanceof ColumnReference && "*".equals(((ColumnReference) item).getName())) {
                String q = ((ColumnReference) item).getQualifierName();
                for (int t = 0; t < from.names.size(); t++) {
                    if (q != null && !q.equalsIgnoreCase(from.names.get(t))) continue;
                    ColumnInfo[] tc = from.columns.get(t);
                    for (int c = 0; c < tc.length; c++) {
                        columns.add(tc[c]);
                        // An Integer source is a position in the joined row; any other source is
                        // the item's expression, evaluated for each unit.
                        sources.add(from.offsets.get(t) + c);
                    }
                }
            } else {
                columns.add(describe(item, from));
                sources.add(item);
            }
        }

        List<Object[]> out = new ArrayList<Object[]>();
        final List<Object[]> keys = new ArrayList<Object[]>();
        for (Context unit : units) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                Object source = sources.get(i);
                // With an empty group there is no row, so a * column gives null.
                values[i] = source instanceof Integer ? (unit.row == null ? null : unit.row[(Integer) source])
                        : value((Expression) source, unit);
            }
            Object[] key = new Object[select.getOrderBy().size()];
            for (int i = 0; i < key.length; i++) {
                // An ORDER BY item naming a select position or alias reuses that computed value;
                // any other expression is evaluated against the unit, so it may use columns or
                // aggregates the select list leaves out.
                int position = outputIndex(select.getOrderBy().get(i).getExpression(), itemStart);
                key[i] = position >= 0 ? values[position] : value(select.getOrderBy().get(i).getExpression(), unit);
            }
            out.add(values);
            keys.add(key);
        }
        // Without grouping, the applied rows come sorted and limited as the rows of their FROM tables.
        if (applies && !isGrouped()) return new ListCursor(columns.toArray(new ColumnInfo[0]), out);
        if (!select.getOrderBy().isEmpty()) {
            List<Integer> order = new ArrayList<Integer>();
            for (int i = 0; i < out.size(); i++) order.add(i);
            // Indexes are sorted rather than rows so each row stays paired with its key; List.sort
            // is stable, so rows with equal keys keep their order.
            order.sort((a, b) -> compareKeys(keys.get(a), keys.get(b)));
            List<Object[]> sorted = new ArrayList<Object[]>();
            for (int i : order) sorted.add(out.get(i));
            out = sorted;
        }
        // A negative offset counts as 0 and one past the end gives no rows; a negative limit means
        // no limit, and the sum is taken as a long so a large limit cannot overflow. Example: 10
        // rows, offset 8, limit 5 give rows 8 and 9.
        int offset = Math.min(Math.max(select.getOffset(), 0), out.size());
        int end = select.getLimit() < 0 ? out.size() : (int) Math.min((long) offset + select.getLimit(), out.size());
        return new ListCursor(columns.toArray(new ColumnInfo[0]), new ArrayList<Object[]>(out.subList(offset, end)));
    }

    /**
     * CROSS APPLY: the rewriter applies the functions to the rows of the FROM tables that WHERE keeps
     * (and that ORDER BY, LIMIT and OFFSET give when the statement does not group). Each applied row
     * holds the tables' columns, then each function's WITH columns under the function's alias.
     */
    private Relation apply(Relation tables) throws Exception {
        SelectQuery rows = new SelectQuery(select.dialect);
        ItemList<SelectItem> items = new ItemList<SelectItem>();
        // The inner query selects every table column under an alias of its index ("0", "1", ...)
        // and then each function's WITH columns, so its result holds the tables' columns first, in
        // their order.
        for (int t = 0; t < tables.names.size(); t++) {
            for (ColumnInfo c : tables.columns.get(t)) {
                // Each table column has an alias of its own: the rewriter finds its value by alias.
                SelectItem item = new ColumnReference(select.findTable(tables.names.get(t)), c.getColumnName());
                item.setAlias(String.valueOf(items.size()));
                items.add(item);
            }
        }
        for (AppliedTable f = select.getFirstTable().getAppliedTable(); f != null; f = f.getNext()) {
            for (ColumnDefinition c : f.getColumnDefinitions()) items.add(new ColumnReference(f, c.getName()));
        }
        rows.setColumns(items);
        rows.getTables().addAll(select.getTables());
        rows.setCondition(select.getWhere());
        if (!isGrouped()) {
            // Here outputIndex must give a select item's index, not its first result column, so
            // the identity array is passed; an ORDER BY by position or alias is replaced by the
            // item it names, since the inner select list differs.
            int[] each = java.util.stream.IntStream.range(0, select.getItems().size()).toArray();
            for (OrderItem o : select.getOrderBy()) {
                int i = outputIndex(o.getExpression(), each);
                rows.getOrderBy().add(new OrderItem(i < 0 ? o.getExpression() : select.getItems().get(i), o.isDescending()));
            }
            rows.setLimit(select.getLimit());
            rows.setOffset(select.getOffset());
        }
        SelectCommand query = new SelectCommand(connection, rows);
        // Set before load and execute, so the inner command starts from these rows instead of
        // reading the FROM tables.
        query.opened = tables;
        query.load(new SqlScanner(String.valueOf(rows), rows, StatementKind.SELECT));
        Relation all = Relation.of(null, new CrossApplyRewriter(connection, connection.getSource()).executeWithCursor(new QueryPlan(query), null, 0), null);
        Relation applied = new Relation();
        applied.addAll(tables);
        for (AppliedTable f = select.getFirstTable().getAppliedTable(); f != null; f = f.getNext()) {
            // applied.width starts at the tables' width and grows with each add, so functions take
            // successive column ranges: tables of 3 columns, f of 2 and g of 1 give f columns 3 to
            // 4 and g column 5.
            applied.add(f.getExposedName(), java.util.Arrays.copyOfRange(all.columns.get(0), applied.width, applied.width + f.getColumnDefinitions().size()));
        }
        // The inner rows already follow this layout, the tables' columns then each function's, so
        // they are taken as they are.
        applied.rows.addAll(all.rows);
        return applied;
    }

    private void resolve() throws Exception {
        new SelectResolver(new Session(), new QueryContext(connection), select, null, new NameResolver(null))
                .resolve(new ResolvedStatement());
    }

    private boolean isGrouped() {
        boolean aggregates = !select.getGroupBy().isEmpty() || select.getHaving() != null;
        for (SelectItem item : select.getItems()) aggregates |= hasAggregate(item);
        for (OrderItem item : select.getOrderBy()) aggregates |= hasAggregate(item.getExpression());
        return aggregates;
    }

    private static boolean hasAggregate(Expression e) {
        // Looks through function calls, their arguments and select items' expressions; a name
        // counts when SelectResolver.isAggregate accepts it.
        if (e instanceof FunctionCall) {
            if (SelectResolver.isAggregate(((FunctionCall) e).getName())) return true;
            for (Expression arg : ((FunctionCall) e).getArguments()) {
                if (hasAggregate(arg)) return true;
            }
            return false;
        }
        return e instanceof SelectItem && hasAggregate(((SelectItem) e).getExpression());
    }

    /** A table with its chain of joins. */
    private Relation openSource(TableRef first) throws Exception {
        Relation relation = openPrimary(first);
        // Each join's table carries the next join, so the chain folds left to right: a JOIN b JOIN
        // c becomes (a with b) with c.
        for (TableRef t = first; t.getJoin() != null; t = t.getJoin().getTable()) {
            Join join = t.getJoin();
            relation = join(relation, openPrimary(join.getTable()), join.getType(), join.getCondition());
        }
        return relation;
    }

    private Relation openPrimary(TableRef table) throws Exception {
        switch (table.getKind()) {
            case NestedJoin:
                return openSource(table.getNested());
            case NestedQuery:
                // A derived table runs its own SelectCommand and is read to its end under its
                // exposed name.
                return Relation.of(table.getExposedName(), new SelectCommand(connection, table.getSubquery()).execute(), null);
            case CrossApply:
                throw ErrorFactory.create("SqlStatement", "Table-valued functions are not supported: {0}",
                        new Object[] { table.toSql() });
            default:
                break;
        }
        String name = table.getName();
        SystemTable system = SystemTables.create(name);
        if (system != null) {
            // Only a statement on the system table alone hands it the WHERE to filter by.
            boolean alone = select.getTables().size() == 1 && table == select.getFirstTable() && !table.isJoined();
            // Any other statement hands over an empty statement, so the system table gives all its
            // rows and WHERE is tested here instead.
            SelectStatement statement = alone ? select : new SelectStatement(null);
            return Relation.of(table.getExposedName(), system.open(connection, statement), null);
        }
        CreateViewStatement view = connection.getParseContext().getView(name);
        if (view != null) {
            // The view's column list, when given, renames its query's columns by position.
            return Relation.of(table.getExposedName(), new SelectCommand(connection, view.getQuery()).execute(), view.getColumns());
        }
        TableSource source = new TableSource(connection);
        source.setTable(table);
        boolean alone = select.getTables().size() == 1 && !select.isJoin();
        source.setStatement(alone ? select : null);
        // The script table gets the WHERE's column = value pairs as inputs; only a statement on
        // that table alone also hands over the whole statement.
        Cursor rows = source.execute(TableSource.GET, equalities(select.getWhere(), table, alone));
        Relation relation = Relation.of(table.getExposedName(), rows, null);
        // The inputs the table's .rsd script declares are recorded, so test treats WHERE
        // conditions on them as already met by the script.
        List<ResultRow> info = connection.getResourceManager().getMetadata(name + ".rsd");
        for (ResultRow item : info == null ? new ArrayList<ResultRow>() : info) {
            if ("input".equals(item.getValue("@element"))) relation.inputs.computeIfAbsent(table.getExposedName(), k -> new ArrayList<String>()).add(item.getValue("name"));
        }
        return relation;
    }

    /**
     * The column = value conditions of a WHERE (of its top-level ANDs) on a table, column name to
     * value. An unqualified column counts when the statement reads that table alone.
     */
    static Map<String, Object> equalities(Expression where, TableRef table, boolean alone) {
        Map<String, Object> inputs = new LinkedHashMap<String, Object>();
        // Only top-level ANDs are followed: an OR contributes nothing, and for a name given twice
        // the later pair wins because putAll overwrites.
        if (where instanceof LogicalCondition && ((LogicalCondition) where).getOperator() == LogicalOperator.And) {
            inputs.putAll(equalities(((LogicalCondition) where).getLeft(), table, alone));
            inputs.putAll(equalities(((LogicalCondition) where).getRight(), table, alone));
        } else if (where instanceof ComparisonCondition && "=".equals(((ComparisonCondition) where).getOperator())) {
            Expression l = ((ComparisonCondition) where).getLeft(), r = ((ComparisonCondition) where).getRight();
            // A literal on the left is swapped to the right, so 5 = id counts as id = 5; a NULL
            // literal is skipped.
            if (l instanceof Literal) {
                Expression t = l;
                l = r;
                r = t;
            }
            if (l instanceof ColumnReference && r instanceof Literal && r.getValue().toObject() != null) {
                String q = ((ColumnReference) l).getQualifierName();
                // Example: WHERE a.x = 1 AND y = 'b' for table a, not alone, gives only x to 1.
                if (q == null ? alone : q.equalsIgnoreCase(table.getExposedName()))
                    inputs.put(((ColumnReference) l).getName(), r.getValue().toObject());
            }
        }
        return inputs;
    }

    private Relation join(Relation left, Relation right, JoinType type, SearchCondition on) throws Exception {
        Relation joined = new Relation();
        joined.addAll(left);
        joined.addAll(right);
        // rightMatched records which right rows found a partner, so RIGHT and FULL joins can add
        // the rest, padded with nulls on the left, after all left rows.
        boolean[] rightMatched = new boolean[right.rows.size()];
        for (Object[] l : left.rows) {
            boolean matched = false;
            for (int j = 0; j < right.rows.size(); j++) {
                Object[] row = concat(l, right.rows.get(j), left.width, right.width);
                // A nested loop over every pair: ON is tested against the combined row in the
                // joined layout, and no condition (a cross join) keeps every pair.
                if (on == null || Boolean.TRUE.equals(test(on, new Context(joined, row, null)))) {
                    joined.rows.add(row);
                    matched = rightMatched[j] = true;
                }
            }
            // LEFT and FULL keep an unmatched left row with nulls for the right columns; the other
            // join types drop it.
            if (!matched && (type == JoinType.LEFT || type == JoinType.FULL)) joined.rows.add(concat(l, null, left.width, right.width));
        }
        for (int j = 0; j < rightMatched.length; j++) {
            if (!rightMatched[j] && (type == JoinType.RIGHT || type == JoinType.FULL))
                joined.rows.add(concat(null, right.rows.get(j), left.width, right.width));
        }
        return joined;
    }

    private static Object[] concat(Object[] a, Object[] b, int aWidth, int bWidth) {
        Object[] row = new Object[aWidth + bWidth];
        // A null side leaves its columns null, which pads the rows of outer joins.
        if (a != null) System.arraycopy(a, 0, row, 0, aWidth);
        if (b != null) System.arraycopy(b, 0, row, aWidth, bWidth);
        return row;
    }

    /** The result column of a select item: its alias or name, and the type of its value. */
    private ColumnInfo describe(SelectItem item, Relation from) throws Exception {
        ColumnInfo c = column(item instanceof ColumnReference || item instanceof FunctionCall ? item : item.getExpression(), from);
        // An alias renames the column but keeps its type and size.
        return item.getAlias() == null ? c : new ColumnInfo(item.getAlias(), c.getDataType(), c.getColumnSize());
    }

    /**
     * The column of an expression's values: a column's, or named by the expression's text with the
     * type of its value (a function's from the function registry, its size for numbers the precision).
     */
    private ColumnInfo column(Expression e, Relation from) throws Exception {
        if (e instanceof ColumnReference) return from.column((ColumnReference) e);
        if (e instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) e;
            // COUNT is always an INTEGER of size 10.
            if (StringUtil.isSame(f.getName(), AggregateNames.COUNT)) return new ColumnInfo(f.getCallText(), Types.INTEGER, 10);
            FunctionContext context = functions(from);
            FunctionBinding binding = FunctionRegistry.INSTANCE.find(f).bind(context, f.getArguments());
            TypeSpec t;
            if (binding instanceof AggregateFunction) {
                t = ((AggregateFunction) binding).resolveType(context);
            } else if (binding.getType() == -99) {
                t = context.resolveType(f.getArguments().get(0));
            } else {
                int[] sizes = ColumnSizes.getSizes(connection, binding.getType(), null, null, null, false);
                t = new TypeSpec(binding.getType(), sizes[0], sizes[1], sizes[2]);
            }
            return new ColumnInfo(f.getCallText(), t.dataType, t.precision > 0 ? t.precision : t.size);
        }
        String name = String.valueOf(e);
        Object v = e instanceof Literal ? e.getValue().toObject() : null;
        if (v instanceof Long) return new ColumnInfo(name, Types.BIGINT, 19);
        if (v instanceof BigDecimal) return new ColumnInfo(name, Types.DECIMAL, ((BigDecimal) v).precision());
        if (v instanceof Boolean) return new ColumnInfo(name, Types.BOOLEAN, 1);
        // Only literals give a typed column here; a text literal such as 'abc' gets VARCHAR of
        // size 3, and any other expression VARCHAR of 2000.
        return new ColumnInfo(name, Types.VARCHAR, v == null ? 2000 : v.toString().length());
    }

    /**
     * The result column an ORDER BY item names: a 1-based position in the select list, or the alias
     * of a select item; -1 when the item is an expression of its own.
     */
    private int outputIndex(Expression e, int[] itemStart) {
        // Only an unqualified reference not bound to a table can name a select item; ORDER BY 2
        // gives the first result column of the second item, and an alias matches ignoring case.
        if (!(e instanceof ColumnReference) || ((ColumnReference) e).getTable() != null) return -1;
        String name = ((ColumnReference) e).getName();
        if (name.matches("[0-9]+")) return itemStart[Integer.parseInt(name) - 1];
        for (int i = 0; i < itemStart.length; i++) {
            if (name.equalsIgnoreCase(select.getItems().get(i).getAlias())) return itemStart[i];
        }
        return -1;
    }

    private int compareKeys(Object[] a, Object[] b) {
        for (int i = 0; i < a.length; i++) {
            // Nulls count as lower than any value, so they come first ascending and last when the
            // item is DESC, which negates the result.
            int c = a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : compare(a[i], b[i]);
            if (c != 0) return select.getOrderBy().get(i).isDescending() ? -c : c;
        }
        return 0;
    }

    /**
     * Numbers compare by value (text with a number is read as one), dates as dates (text with a date
     * is read as one), everything else as text ignoring case.
     */
    static int compare(Object a, Object b) {
        // A number against numeric text compares by value, so text "9" is below 10; when either
        // side is not numeric the next rule is tried. Two texts compare as text, where "10" is
        // below "9".
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = decimal(a), y = decimal(b);
            if (x != null && y != null) return x.compareTo(y);
        }
        if (a instanceof java.util.Date || b instanceof java.util.Date) {
            java.util.Date x = date(a), y = date(b);
            if (x != null && y != null) return x.compareTo(y);
        }
        // Text compares ignoring case, so 'abc' equals 'ABC'.
        return a.toString().compareToIgnoreCase(b.toString());
    }

    private static java.util.Date date(Object o) {
        try {
            // A text that DateTimeValue cannot parse gives null, which sends compare on to the
            // text rule.
            return o instanceof java.util.Date ? (java.util.Date) o : DateTimeValue.parse(o.toString()).toTimestamp();
        } catch (ActionException e) {
            return null;
        }
    }

    private static BigDecimal decimal(Object o) {
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The grouping key of a value: equal values by compare() give equal keys. */
    private static Object groupKey(Object v) {
        // Numbers map to their plain decimal text without trailing zeros and everything else to
        // lower-case text, so number 2, 2.00 and text "2" fall in one group, as compare would find
        // them equal.
        if (v instanceof Number) return decimal(v).stripTrailingZeros().toPlainString();
        return v == null ? null : v.toString().toLowerCase();
    }

    /** The functions' view of the statement: its connection, and the types of its expressions over the tables. */
    private FunctionContext functions(final Relation from) {
        // Types resolve through column over the same tables, with the column size as both size and
        // precision and a scale of 0.
        return new FunctionContext(connection) {
            @Override
            public TypeSpec resolveType(Expression e) throws Exception {
                ColumnInfo c = column(e, from);
                return new TypeSpec(c.getDataType(), c.getColumnSize(), c.getColumnSize(), 0);
            }
        };
    }

    private Object value(Expression e, Context c) throws Exception {
        if (e instanceof Literal) return e.getValue().toObject();
        if (e instanceof ColumnReference) {
            // index throws for an unknown column; with no row (an empty group) the value is null.
            int i = c.relation.index((ColumnReference) e);
            return c.row == null ? null : c.row[i];
        }
        if (e instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) e;
            // The registry may replace the call with another expression, which is then evaluated
            // instead.
            Expression rewritten = FunctionRegistry.INSTANCE.rewrite(f);
            if (rewritten != f) return value(rewritten, c);
            if (SelectResolver.isAggregate(f.getName())) return aggregate(f, c);
            // The functions take dates as DateTimeValue and give them back so; rows hold JDBC values.
            Object[] args = new Object[f.getArguments().size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = value(f.getArguments().get(i), c);
                if (args[i] instanceof java.util.Date) args[i] = DateTimeValue.of((java.util.Date) args[i]);
            }
            Object v = FunctionRegistry.INSTANCE.find(f).evaluate(functions(c.relation), args);
            return v instanceof DateTimeValue ? ((DateTimeValue) v).toTimestamp() : v;
        }
        if (e instanceof BinaryExpression) {
            return ((BinaryExpression) e).evaluate(value(((BinaryExpression) e).getLeft(), c), value(((BinaryExpression) e).getRight(), c));
        }
        if (e instanceof SelectItem) return value(((SelectItem) e).getExpression(), c);
        // A condition used as a value gives TRUE, FALSE or null.
        if (e instanceof SearchCondition) return test((SearchCondition) e, c);
        throw ErrorFactory.create("SqlStatement", "The expression {0} is not supported.", new Object[] { e });
    }

    /**
     * COUNT(*) counts the rows of the group, COUNT(x) the rows where x is not null; the other
     * aggregates come from the function registry and take the group's values of x that are not null.
     */
    private Object aggregate(FunctionCall f, Context c) throws Exception {
        // group is null wherever a single row is evaluated, such as WHERE, ON or a row inside the
        // group, so an aggregate there, or nested in another aggregate, fails.
        if (c.group == null) {
            throw ErrorFactory.create("SqlStatement", "The aggregate {0} may only be used in the select list, HAVING or ORDER BY.",
                    new Object[] { f.getCallText() });
        }
        boolean count = StringUtil.isSame(f.getName(), AggregateNames.COUNT);
        if (count && f.getArguments().size() != 1) {
            throw ErrorFactory.create("SqlStatement", "The aggregate function {0} is not supported.", new Object[] { f.getCallText() });
        }
        FunctionBinding function = count ? null : FunctionRegistry.INSTANCE.find(f);
        Expression arg = f.getArguments().get(0);
        // Example: a group of three rows with x = 1, null, 2 gives 3 for COUNT(*) and 2 for
        // COUNT(x).
        if (count && arg instanceof ColumnReference && "*".equals(((ColumnReference) arg).getName())) return c.group.size();
        List<Object> values = new ArrayList<Object>();
        for (Object[] row : c.group) {
            Object v = value(arg, new Context(c.relation, row, null));
            if (v != null) values.add(v);
        }
        if (count) return values.size();
        // Functions that ask for sorted values get them largest first.
        if (function instanceof FunctionBase && ((FunctionBase) function).sortsValues()) values.sort((a, b) -> compare(b, a));
        FunctionContext context = functions(c.relation);
        return function.bind(context, f.getArguments()).evaluate(context, values.toArray());
    }

    /** TRUE, FALSE, or null for unknown. */
    private Boolean test(SearchCondition condition, Context c) throws Exception {
        if (condition instanceof LogicalCondition) {
            LogicalCondition lc = (LogicalCondition) condition;
            // Both sides are always evaluated, so an error on the right surfaces even when the
            // left already decides.
            Boolean l = test((SearchCondition) lc.getLeft(), c), r = test((SearchCondition) lc.getRight(), c);
            if (lc.getOperator() == LogicalOperator.And) {
                // Three-valued logic: for AND a FALSE side wins, else a null side makes the result
                // unknown; OR mirrors it with TRUE.
                return Boolean.FALSE.equals(l) || Boolean.FALSE.equals(r) ? Boolean.FALSE : l == null || r == null ? null : Boolean.TRUE;
            }
            return Boolean.TRUE.equals(l) || Boolean.TRUE.equals(r) ? Boolean.TRUE : l == null || r == null ? null : Boolean.FALSE;
        }
        if (condition instanceof NotCondition) {
            Boolean b = test((SearchCondition) ((NotCondition) condition).getOperand(), c);
            return b == null ? null : !b;
        }
        if (!(condition instanceof ComparisonCondition)) {
            throw ErrorFactory.create("SqlStatement", "The condition {0} is not supported.", new Object[] { condition });
        }
        ComparisonCondition cc = (ComparisonCondition) condition;
        // A condition on an input of a script table went to the script (as its input): it holds.
        if (c.relation.isInput(cc.getLeft()) || c.relation.isInput(cc.getRight())) return Boolean.TRUE;
        String op = cc.getOperator();
        Object left = value(cc.getLeft(), c);
        if (op.equals("IS NULL") || op.equals("IS NOT NULL")) return (left == null) == op.equals("IS NULL");
        // Any comparison but IS NULL and IS NOT NULL with a NULL left side is unknown.
        if (left == null) return null;
        // endsWith matches NOT IN as well as IN. Example: 1 NOT IN (2, NULL) is unknown, since the
        // NULL item might have matched, while 1 IN (1, NULL) is TRUE.
        if (op.endsWith("IN")) {
            boolean unknown = false;
            for (Expression item : ((ExpressionList) cc.getRight()).getItems()) {
                Object v = value(item, c);
                if (v == null) unknown = true;
                else if (compare(left, v) == 0) return op.equals("IN");
            }
            return unknown ? null : !op.equals("IN");
        }
        Object right = value(cc.getRight(), c);
        if (right == null) return null;
        if (op.endsWith("LIKE")) {
            return PatternMatcher.matches(left.toString(), PlatformUtils.toLikePattern(right.toString())) == op.equals("LIKE");
        }
        int cmp = compare(left, right);
        switch (op) {
            case "=": return cmp == 0;
            case "<": return cmp < 0;
            case "<=": return cmp <= 0;
            case ">": return cmp > 0;
            case ">=": return cmp >= 0;
            // Any operator not listed above is taken as not equal.
            default: return cmp != 0;
        }
    }

    /** What an expression is evaluated against: a row of the joined tables, and its group when grouping. */
    private static final class Context {
        /**
         * group is set only for the units of a grouped result; aggregate needs it.
         */
        final Relation relation;
        final Object[] row;
        final List<Object[]> group;

        Context(Relation relation, Object[] row, List<Object[]> group) {
            this.relation = relation;
            this.row = row;
            this.group = group;
        }
    }

    /** Rows of one or more joined tables: each table's name (alias or name), columns and place in the row. */
    static final class Relation {
        /**
         * names, columns and offsets are parallel, one entry per table; each row holds width
         * values, with table t's columns starting at offsets[t]. Example: tables a of 3 columns
         * and b of 2 give offsets 0 and 3 and width 5.
         */
        final List<String> names = new ArrayList<String>();
        final List<ColumnInfo[]> columns = new ArrayList<ColumnInfo[]>();
        final List<Integer> offsets = new ArrayList<Integer>();
        final List<Object[]> rows = new ArrayList<Object[]>();
        /** The inputs a script table declares, by table: names that WHERE may use beside its columns. */
        final Map<String, List<String>> inputs = new java.util.TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        int width;

        void add(String name, ColumnInfo[] tableColumns) {
            names.add(name);
            columns.add(tableColumns);
            offsets.add(width);
            width += tableColumns.length;
        }

        void addAll(Relation other) {
            for (int i = 0; i < other.names.size(); i++) add(other.names.get(i), other.columns.get(i));
            // Merged inputs replace those of a table with the same name.
            inputs.putAll(other.inputs);
        }

        /** The names a statement may use of a table: its columns, then the inputs that are none of them. */
        ColumnInfo[] scope(int t) {
            List<ColumnInfo> all = new ArrayList<ColumnInfo>(java.util.Arrays.asList(columns.get(t)));
            for (String input : inputs.getOrDefault(names.get(t), new ArrayList<String>())) {
                // Inputs that are also columns stay columns; the others are added as VARCHAR of
                // size 0.
                if (all.stream().noneMatch(c -> c.getColumnName().equalsIgnoreCase(input))) all.add(new ColumnInfo(input, Types.VARCHAR, 0));
            }
            return all.toArray(new ColumnInfo[0]);
        }

        /** Whether an expression names an input of a table (qualified or not) that is none of its columns. */
        boolean isInput(Expression e) {
            if (!(e instanceof ColumnReference)) return false;
            ColumnReference ref = (ColumnReference) e;
            for (int t = 0; t < names.size(); t++) {
                if (ref.getQualifierName() != null && !ref.getQualifierName().equalsIgnoreCase(names.get(t))) continue;
                ColumnInfo[] s = scope(t);
                // Only the entries past the table's own columns are checked, so a name that is
                // both column and input counts as a column.
                for (int i = columns.get(t).length; i < s.length; i++) {
                    if (s[i].getColumnName().equalsIgnoreCase(ref.getName())) return true;
                }
            }
            return false;
        }

        /** Reads a cursor to its end; a column list renames its columns (a view's). */
        static Relation of(String name, Cursor cursor, List<ColumnDefinition> rename) throws Exception {
            Relation r = new Relation();
            try {
                // The column array is cloned so renaming does not change the cursor's own; only as
                // many columns are renamed as both lists have.
                ColumnInfo[] c = cursor.getColumns().clone();
                for (int i = 0; rename != null && i < c.length && i < rename.size(); i++) {
                    c[i] = new ColumnInfo(rename.get(i).getName(), c[i].getDataType(), c[i].getColumnSize());
                }
                r.add(name, c);
                while (cursor.next()) {
                    Object[] row = new Object[c.length];
                    for (int i = 0; i < row.length; i++) row[i] = cursor.getObject(i);
                    r.rows.add(row);
                }
            } finally {
                // The cursor is closed even when reading fails.
                cursor.close();
            }
            return r;
        }

        int index(ColumnReference ref) throws Exception {
            String q = ref.getQualifierName();
            for (int t = 0; t < names.size(); t++) {
                // Tables are searched in order, so an unqualified name found in several tables
                // resolves to the leftmost.
                if (q != null && !q.equalsIgnoreCase(names.get(t))) continue;
                ColumnInfo[] c = columns.get(t);
                for (int i = 0; i < c.length; i++) {
                    if (c[i].getColumnName().equalsIgnoreCase(ref.getName())) return offsets.get(t) + i;
                }
            }
            throw ErrorFactory.create("SqlStatement", "Unknown column name '{0}'.", new Object[] { ref });
        }

        ColumnInfo column(ColumnReference ref) throws Exception {
            int i = index(ref);
            for (int t = names.size() - 1; t >= 0; t--) {
                // The owning table is the last one whose offset is not past the index: with
                // offsets 0 and 3, index 4 is column 1 of the second table.
                if (offsets.get(t) <= i) return columns.get(t)[i - offsets.get(t)];
            }
            throw new IllegalStateException();
        }
    }
}
