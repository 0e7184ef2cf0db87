/*
 * Describes a query against one table and derives from it the statement to send, its row limit and
 * its named columns. The table-only constructor leaves statement and operation null. For such a
 * query, getResource builds a full-table SELECT, getLimit gives -1 and getColumns gives an empty
 * array. All fields are final, so clone makes a new object that shares the same statement.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * What a query asks of a table: the table's name, and, for the operations that send it on (the
 * Graph operations read it as the session attribute "query"), the SQL statement on the table and
 * the kind of change it makes.
 */
public class QueryDefinition implements Cloneable {
  private final String table;
  private final RequestNode statement;
  private final OperationType operation;

  public QueryDefinition(String table) {
    this(table, null, null);
  }

  /** The query of a statement on the table alone (null for one that reads other tables too). */
  public QueryDefinition(String table, RequestNode statement, OperationType operation) {
    this.table = table;
    this.statement = statement;
    this.operation = operation;
  }

  public String getTable() {
    return table;
  }

  /** The statement on the table: the SQL statement, else a SELECT of the whole table. */
  public RequestNode getResource() {
    if (statement != null) {
      return statement;
    }
    // A new SelectStatement is created on every call, so no two callers share the one returned.
    SelectStatement select = new SelectStatement(null);
    select.setFrom(new TableRef(null, null, table));
    return select;
  }

  /** The query as a statement: its LIMIT, the table it reads (getTable) and the columns it lists. */
  public QueryDefinition getStatement() {
    return this;
  }

  /**
   * The LIMIT of a SELECT whose result is the table's first rows: one that lists only columns, with
   * no ORDER BY, GROUP BY, HAVING or OFFSET; -1 for any other statement.
   */
  public int getLimit() {
    // A null statement fails the instanceof test, so a table-only query gives -1.
    if (!(statement instanceof SelectQuery)) {
      return -1;
    }
    SelectQuery select = (SelectQuery)statement;
    boolean columnsOnly = select.getColumns().stream().allMatch(c -> c instanceof ColumnReference);
    // Example: SELECT a, b FROM t LIMIT 10 gives 10. Adding ORDER BY a, a select item that is not
    // a plain column reference, or any OFFSET of 0 or more gives -1.
    return columnsOnly && select.getOrderBy().isEmpty() && select.getGroupBy().isEmpty() && select.getHaving() == null
        && select.getOffset() < 0 ? select.getLimit() : -1;
  }

  /** The columns a SELECT lists by name. */
  public ColumnInfo[] getColumns() {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    if (statement instanceof SelectStatement) {
      for (SelectItem item : ((SelectStatement)statement).getColumns()) {
        if (item instanceof ColumnReference) {
          // Only plain column references are kept, each typed VARCHAR with size 0. Other items are
          // skipped, so the array can be shorter than the select list.
          columns.add(new ColumnInfo(((ColumnReference)item).getName(), java.sql.Types.VARCHAR, 0));
        }
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /** INSERT for the query of an INSERT, else null. */
  public OperationType getOperation() {
    return operation;
  }

  @Override
  public QueryDefinition clone() {
    return new QueryDefinition(table, statement, operation);
  }
}
