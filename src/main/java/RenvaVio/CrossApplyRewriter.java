/*
 * Runs queries whose first table carries CROSS APPLY table-valued functions. The statement is
 * rewritten with CrossApplyHelper, the rewritten query runs through the inner executor chain, and
 * the resulting cursor is wrapped in a ResultCursor together with one TableFunction per applied
 * table. Each column of the original select is bound to one of three things: a function's column
 * definition, a column of the rewritten query matched by alias, or nothing, in which case it is
 * evaluated as an expression. Statements that are not SELECTs, or that have no applied table, go
 * straight to the base executor.
 */
package RenvaVio;

import java.util.ArrayList;

/**
 * CrossApplyRewriter is used to support CROSS APPLY with table-valued functions.
 */
public class CrossApplyRewriter extends BaseQueryExecutor {
  public static final String CA_MARKER = "__ca__";

  private ConnectionProperties3 provider;

  public CrossApplyRewriter(ConnectionProperties3 provider, SourceNode ds) {
    // The base chain wraps a BaseQueryExecutor over a SourceExecutor for ds, so super.execute runs
    // the rewritten query against that source.
    super(provider, new BaseQueryExecutor(provider, new SourceExecutor(provider, ds)));
    this.provider = provider;
  }

  @Override
  public QueryResult execute(QueryPlan plan) throws Exception {
    SqlScanner cquery = plan.getStatement().getQuery();
    if (isTableValued(cquery)) {
      // One-element out-parameter that rewrite fills. createTvfs gives this index to the first
      // function and one more to each following function.
      int[] tvfIndex = new int[1];
      SqlCommand rewrite = CrossApplyHelper.rewrite(plan.getStatement(), tvfIndex);

      ColumnBinding[] columnTables = buildColumnBindings(cquery, rewrite);

      QueryResult results = super.execute(toPlan(rewrite));

      // The results are opened as a cursor so the functions and input-column readers can read rows
      // from it.
      CursorFactory p = new CursorFactory(provider, null);

      Cursor cursor = p.open(results.getData(), null).getCursor();

      TableFunction[] tvfs = createTvfs(cquery, tvfIndex[0], cursor);
      ColumnReader[] mappers = buildColumnReaders(columnTables, tvfs, cursor);
      ResultCursor resultCursor = new ResultCursor(cursor, provider, mappers, tvfs);

      return new QueryResult(resultCursor, null);
    }

    return super.execute(plan);
  }

  @Override
  public Cursor executeWithCursor(QueryPlan plan, ItemList<SelectItem> cols, int destinationFlags) throws Exception {
    SqlScanner cquery = plan.getStatement().getQuery();
    if (isTableValued(cquery)) {
      int[] tvfIndex = new int[1];
      SqlCommand rewrite = CrossApplyHelper.rewrite(plan.getStatement(), tvfIndex);

      ColumnBinding[] columnTables = buildColumnBindings(cquery, rewrite);

      // Unlike execute, which builds a new plan, this path loads the rewritten query into the
      // caller's own statement before running it.
      plan.getStatement().load(rewrite.getQuery());
      Cursor innerCursor = super.executeWithCursor(plan, cols, destinationFlags);

      // If building the functions or readers fails, the inner cursor is closed before rethrowing.
      // Errors from close are ignored so that the original exception is the one that surfaces.
      try {
        TableFunction[] tvfs = createTvfs(cquery, tvfIndex[0], innerCursor);
        ColumnReader[] mappers = buildColumnReaders(columnTables, tvfs, innerCursor);

        return new ResultCursor(innerCursor, provider, mappers, tvfs);
      } catch(Exception ex) {
        if (innerCursor != null) {
          try {
            innerCursor.close();
          } catch(Exception ex2) {
            //ignore
          }
        }

        throw ex;
      }
    }

    return super.executeWithCursor(plan, cols, destinationFlags);
  }

  /**
   * Decides, for each column of the original select, where its value comes from. A ColumnReference
   * found in one of the applied tables binds to that table with index -1. Otherwise the first
   * rewritten column with the same alias, ignoring case, gives the index. If neither matches, the
   * column is unbound. Example: original columns a and j.x, where j.x belongs to a JSONTABLE. j.x
   * binds to that table, and a binds to the rewritten column aliased a, say index 0.
   */
  private ColumnBinding[] buildColumnBindings(SqlScanner query, SqlCommand rewritten) {
    //Find the captured table with tvf
    AppliedTable capturedTable = query.getSelect().getFirstTable().getAppliedTable();

    //Find the columns for both versions of the query
    ItemList<SelectItem> oldColumns = query.getSelect().getColumns();
    ItemList<SelectItem> newColumns = rewritten.getQuery().getSelect().getColumns();

    ColumnBinding[] bindings = new ColumnBinding[oldColumns.size()];

    for (int i = 0; i < oldColumns.size(); i++) {
      SelectItem oldColumn = oldColumns.get(i);

      if (oldColumn instanceof ColumnReference) {
        AppliedTable table = findTableFor(oldColumn, capturedTable);

        if (table != null) {
          bindings[i] = new ColumnBinding(oldColumn, -1, table);
          continue;
        }
      }

      for (int j = 0; j < newColumns.size(); j++) {
        SelectItem newColumn = newColumns.get(j);

        if (PlatformUtils.equalsIgnoreCase(oldColumn.getAlias(), newColumn.getAlias())) {
          bindings[i] = new ColumnBinding(oldColumn, j, null);
          break;
        }
      }

      if (bindings[i] == null) {
        bindings[i] = new ColumnBinding(oldColumn, -1, null);
      }
    }

    return bindings;
  }

  /**
   * Walks the applied-table chain from the captured table and returns the first table that
   * contains the column. A column whose table reference exists but is unresolved returns null
   * right away, so it falls back to alias matching.
   */
  private AppliedTable findTableFor(SelectItem oldColumns, AppliedTable capturedTable) {
    TableRef c = oldColumns.getTable();

    if (c != null) {
      if (!c.isResolved()) {
        return null;
      }
    }

    AppliedTable table = capturedTable;

    while (table != null) {
      if (table.containsColumn(oldColumns, false)) {
        return table;
      }

      table = table.getNext();
    }

    return null;
  }

  /**
   * Rethrows any error recorded on the query, so a failed parse stops here. Non-SELECT statements
   * return null, and null means the query runs unchanged.
   */
  private AppliedTable getTvfTable(SqlScanner query) throws Exception {
    if (query.error != null) {
      throw query.error;
    }

    if (query.getKind() != StatementKind.SELECT) {
      return null;
    }

    return query.getSelect().getFirstTable().getAppliedTable();
  }

  private boolean isTableValued(SqlScanner query) throws Exception {
    return getTvfTable(query) != null;
  }

  /**
   * Creates one TableFunction per applied table, in chain order, choosing the class by function
   * name ignoring case. Positions start at startIndex and grow by one per table; for example,
   * startIndex 2 with JSONTABLE then CSVTABLE gives positions 2 and 3. Any of these aborts with a
   * SqlException: a table with no column definitions, a DELIMITEDTABLE with more than one, or an
   * unknown function name.
   */
  private TableFunction[] createTvfs(SqlScanner query, int startIndex, Cursor input) throws Exception {
    AppliedTable table = query.getSelect().getFirstTable().getAppliedTable();
    ArrayList tvfs = new ArrayList();

    int idx = startIndex;

    while (table != null) {
      String name = CrossApplyHelper.getFunctionName(table);

      //A tvf needs a WITH clause to determine its columns.
      if (table.getColumnDefinitions().size() == 0) {
        throw ErrorFactory.create("SqlException", "Table-valued function requires '{0}' " +
            "at least 1 column definition in the WITH clause.", new Object[] { name });
      }

      if (PlatformUtils.equalsIgnoreCase("JSONTABLE", name)) {
        tvfs.add(new JsonTableFunction(input, idx, table));
      } else if (PlatformUtils.equalsIgnoreCase("XMLTABLE", name)) {
        tvfs.add(new XmlTableFunction(input, idx, table));
      } else if (PlatformUtils.equalsIgnoreCase("CSVTABLE", name)) {
        tvfs.add(new CsvTableFunction(input, idx, table));
      } else if (PlatformUtils.equalsIgnoreCase("DELIMITEDTABLE", name)) {
        if (table.getColumnDefinitions().size() > 1) {
          throw ErrorFactory.create("SqlException", "DELIMITEDTABLE expression only supports a single column definition.",
              new Object[0]);
        }
        tvfs.add(new DelimitedTableFunction(input, idx, table));
      } else if (PlatformUtils.equalsIgnoreCase("STRING_SPLIT", name)) {
        tvfs.add(new StringSplitFunction(input, idx, table));
      } else {
        throw ErrorFactory.create("SqlException", "CROSS APPLY clause is followed by unsupported table-valued function '{0}'.",
            new Object[] { name});
      }

      table = table.getNext();
      idx++;
    }

    return (TableFunction[])tvfs.toArray(new TableFunction[0]);
  }

  /**
   * Builds one reader per binding, at the same output position. Unbound columns become expression
   * readers. Table-bound columns read their column definition from the function that handles that
   * table. The rest read the input cursor's column at the binding's index, which assumes the
   * cursor's columns follow the order of the rewritten select list.
   */
  private ColumnReader[] buildColumnReaders(ColumnBinding[] bindings, TableFunction[] tvfs, Cursor input) throws Exception {
    ColumnInfo[] inputColumns = input.getColumns();

    ColumnReader[] mappers = new ColumnReader[bindings.length];

    for (int i = 0; i < mappers.length; i++) {
      SelectItem column = bindings[i].getColumn();
      if (bindings[i].isUnbound()) {
        mappers[i] = new ExpressionColumnReader(column);
      } else if (bindings[i].hasTable()) {
        AppliedTable table = bindings[i].getTable();
        ColumnDefinition tvfColumn = table.getColumnDefinition(column.getName());

        TableFunction tvf = findTvfFor(tvfs, table);

        mappers[i] = new TableFunctionColumnReader(i, tvf, tvfColumn, column.getAlias());
      } else {
        ColumnInfo ic = inputColumns[bindings[i].getIndex()];

        mappers[i] = new InputColumnReader(ic, i);
      }
    }

    return mappers;
  }

  /**
   * Returns the first function whose handles accepts the table, or null when none does.
   */
  private TableFunction findTvfFor(TableFunction[] tvfs, AppliedTable table) {
    for (TableFunction tf : tvfs) {
      if (tf.handles(table)) {
        return tf;
      }
    }

    return null;
  }

  /**
   * Holds where an original output column comes from. A set table means a function column. A
   * non-negative index without a table means a rewritten-query column. Neither means unbound.
   * buildColumnBindings always pairs a table with index -1.
   */
  private static class ColumnBinding {
    private final int index;
    private final AppliedTable table;
    private final SelectItem column;

    public ColumnBinding(SelectItem column, int index, AppliedTable table) {
      this.column = column;
      this.index = index;
      this.table = table;
    }

    public int getIndex() {
      return index;
    }

    public SelectItem getColumn() {
      return column;
    }

    public AppliedTable getTable() {
      return table;
    }

    public boolean hasTable() {
      return table != null;
    }

    public boolean isUnbound() {
      return table == null && index < 0;
    }
  }
}
