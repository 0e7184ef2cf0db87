/*
 * Connects one running operation to the script engine. Inputs come from a fixed item, and values
 * gather in a single output item that pushItem copies, hands to the handler and clears. Calls to
 * other operations and procedures go through run and procedure, which collect their items in a
 * list; deliver then either merges them into the caller's item or pushes each one through the same
 * output item. Table reads go through ResourceManager and become items in items(). Because the
 * output item is shared, values set before a nested call's items are delivered go out with the
 * first of those items.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The context the engine hands to an operation: the calling script run, the operation's inputs,
 * and the handler that receives each item the operation pushes. As a ServiceContext it also runs
 * other operations, procedures and tables for the operation: their items are pushed as the
 * operation's own, or gathered into an item or a list that the caller gives or gets.
 */
public class InsightClient implements ActionContext, ServiceContext {
  /**
   * The script run this operation belongs to; it supplies attributes, operations, headers and the
   * output stream.
   */
  private final StatementVisitor visitor;
  private final ResultRow input;
  /**
   * Receives every pushed item; when it is null, pushed items are discarded.
   */
  private final ResultHandler handler;
  /**
   * Filled by an operation started through invoke(String, ResultRow, TableInfo, ResultRow); null
   * otherwise.
   */
  private final TableInfo info;
  /**
   * The one output item reused for every push; pushItem emits a copy of it and then clears it.
   */
  private final PropertySet output = new PropertySet();
  /**
   * The namespace prefix for setAttribute, stored with its colon ("ns:") or empty.
   */
  private String prefix = "";

  public InsightClient(StatementVisitor visitor, ResultRow input, ResultHandler handler) {
    this(visitor, input, handler, null);
  }

  /** The context of an operation that another one invokes, with the info it fills. */
  public InsightClient(StatementVisitor visitor, ResultRow input, ResultHandler handler, TableInfo info) {
    this.visitor = visitor;
    this.input = input;
    this.handler = handler;
    this.info = info;
  }

  /** Writes "title: text" to the run's output stream, where a print would write it. */
  @Override
  public void addMessage(String title, String text) throws ActionException {
    try {
      // Without an output stream the message is dropped; no line break is added between messages.
      if (visitor.getOutputStream() != null) {
        visitor.getOutputStream().write((title + ": " + text).getBytes(java.nio.charset.StandardCharsets.UTF_8));
      }
    }
    catch (java.io.IOException e) {
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
  }

  /** Empties the output item; its attributes (setAttribute) take the namespace prefix. */
  @Override
  public void beginItem(String prefix) {
    // "rsb" becomes "rsb:"; null or empty leaves names without a prefix.
    this.prefix = prefix == null || prefix.isEmpty() ? "" : prefix + ":";
    clearOutput();
  }

  @Override
  public RequestLogEntry getLogEntry() {
    // Built from the output item as it stands at the time of the call.
    return new RequestLogEntry(output);
  }

  /** The rsb:info of the table the statement's query names. */
  @Override
  public List<ResultRow> getMetadata() throws ActionException {
    // The run's "query" attribute names the table, whose metadata is read from <table>.rsd; if
    // either the query or the manager is missing, the result is null.
    QueryDefinition query = (QueryDefinition)getProperty("query");
    ResourceManager manager = ResourceManager.of(visitor);
    return query == null || manager == null ? null : manager.getMetadata(query.getTable() + ".rsd");
  }

  public StatementVisitor getVisitor() {
    return visitor;
  }

  /** The info an invoked operation fills, or null. */
  public TableInfo getInfo() {
    return info;
  }

  @Override
  public String getInput(String name) {
    return input.getValue(name);
  }

  @Override
  public ResultRow getInputs() {
    return input;
  }

  /** "file.service" is the local file system. */
  @Override
  public Object getService(String name) {
    // Any other name gives null; a new LocalFileService is made on each call.
    return "file.service".equals(name) ? new LocalFileService() : null;
  }

  /** A relative path is taken from the working directory. */
  @Override
  public String resolvePath(String path) {
    return PlatformUtils.normalizePath(path, false);
  }

  @Override
  public void addValue(String name, String value) {
    output.addValue(name, value);
  }

  /** Runs a request with the inputs given; each row it gives back goes to the sink. */
  public void sendRequest(InsightAction request, ResultRow params, ResourceHandle sink, ResultRow row) throws ActionException {
    // Rows reach the sink through a ResultSink wrapper, and the request runs in this operation's
    // script run.
    visitor.run(request, params, new ResultSink(sink));
  }

  @Override
  public void setAttribute(String name, String value) {
    // The prefix from the last beginItem applies, so after beginItem("x"), setAttribute("id", ...)
    // sets x:id.
    output.setValue(prefix + name, value);
  }

  @Override
  public void setIndexedOutput(String name, String value, int index) {
    // The index counts from 0 but the names count from 1: index 0 sets name#1.
    output.setValue(name + "#" + (index + 1), value);
  }

  @Override
  public void setOutput(String name, String value) {
    output.setValue(name, value);
  }

  /** Emits a copy of the output item and empties it for the next one; the item itself stays the same. */
  @Override
  public void pushItem(String title, String description) throws ActionException {
    // The item is copied before the clear, so the handler keeps a snapshot while the output item
    // is reused for the next push.
    PropertySet item = new PropertySet();
    item.merge(output, true);
    clearOutput();
    // Without a handler the item is still cleared, but it is not delivered.
    if (handler != null) {
      handler.emit(visitor, item);
    }
  }

  @Override
  public ResultRow getInputItem() {
    return input;
  }

  @Override
  public ResultRow getOutputItem() {
    return output;
  }

  /** The headers of the calling run's request (its method, a metadata request). */
  @Override
  public ResultRow getInfoItem() {
    return visitor.getHeaderItem();
  }

  @Override
  public int getValueCount(String propName) {
    List<String> values = input.getValues(propName);
    // A missing input counts as 0 values.
    return values == null ? 0 : values.size();
  }

  @Override
  public String getValue(String propName) {
    return getInput(propName);
  }

  /** The value at an index (from 0) of an input with several values. */
  @Override
  public String getValueAt(String propName, int index) {
    // Index 0 reads name#1, matching setIndexedOutput.
    return input.getValue(propName + "#" + (index + 1));
  }

  @Override
  public void setValue(String propName, String value) {
    setOutput(propName, value);
  }

  @Override
  public void setValueAt(String propName, String value, int index) {
    setIndexedOutput(propName, value, index);
  }

  @Override
  public ResultRow newItem() {
    return new PropertySet();
  }

  @Override
  public void pushItem() throws ServiceException {
    pushItem(null, null);
  }

  /** The value of a reference "[item.]name[#n]" in the calling run. */
  @Override
  public String resolveField(String fieldIdentifier) throws ServiceException {
    return visitor.getValue(fieldIdentifier);
  }

  /** Pushes every row of a table, read with the operation's inputs as its WHERE values. */
  @Override
  public void selectTable(String tableName) throws ServiceException {
    selectTableOrdered(tableName, null);
  }

  /** Pushes every row of a table, sorted by a column ("Name" or "Name DESC"; null keeps the table's order). */
  @Override
  public void selectTableOrdered(String tableName, String orderBy) throws ServiceException {
    // Every row is read into memory first, since the sort needs them all; the operation's own
    // inputs serve as the filters.
    List<ResultRow> rows = items(openReader(tableName, input));
    if (orderBy != null) {
      // Splits on whitespace: "Name DESC" gives the column Name and the direction DESC; any words
      // after the second are ignored.
      String[] order = orderBy.trim().split("\\s+");
      // Values compare as text without regard to case, missing ones first, so "10" sorts before
      // "9".
      Comparator<ResultRow> byColumn = Comparator.comparing(row -> row.getValue(order[0]), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
      // DESC in any case reverses the order, which also puts missing values last.
      rows.sort(order.length > 1 && "DESC".equalsIgnoreCase(order[1]) ? byColumn.reversed() : byColumn);
    }
    for (ResultRow row : rows) {
      // Each row is merged into the shared output item and pushed, and the push copies the item
      // and clears it.
      output.merge(row, true);
      pushItem();
    }
  }

  /** Runs the operation of that name with the operation's inputs, pushing its items. */
  @Override
  public void callFunction(String functionIdentifier) throws ServiceException {
    invoke(functionIdentifier, input);
  }

  /** Runs the procedure of that name with the operation's inputs, pushing its rows. */
  @Override
  public void callProcedure(String functionIdentifier) throws ServiceException {
    call(functionIdentifier, input);
  }

  @Override
  public void invoke(String curName, ResultRow cur) throws ServiceException {
    invokeWithInputsAndOutputs(curName, cur, visitor, null, null);
  }

  @Override
  public void invokeWithContext(String curName, ResultRow cur, StatementVisitor context) throws ServiceException {
    invokeWithInputsAndOutputs(curName, cur, context, null, null);
  }

  @Override
  public void invokeWithInputs(String curName, ResultRow cur, StatementVisitor context, ResultRow inputs) throws ServiceException {
    invokeWithInputsAndOutputs(curName, cur, context, inputs, null);
  }

  /**
   * Runs the operation named curName in a script run (context) with the item cur as its inputs, the
   * inputs item merged over it; its items go into outputs (each over the last), or without outputs
   * are pushed as this operation's items.
   */
  @Override
  public void invokeWithInputsAndOutputs(String curName, ResultRow cur, StatementVisitor context, ResultRow inputs,
      ResultRow outputs) throws ServiceException {
    deliver(run(context.getOperation(curName), context, cur, inputs), outputs);
  }

  /** Runs the operation of that name with the item as its inputs; it fills the info, and outputs gets each item it pushes. */
  @Override
  public void invoke(String operation, ResultRow input, TableInfo info, ResultRow outputs) throws ActionException {
    // The invoked operation gets its own copy of the inputs instead of the caller's item.
    ResultRow copy = new ResultRow();
    copy.merge(input, true);
    try {
      // The operation runs in the same script run; each item it pushes is merged into outputs, one
      // over the last, and with no outputs its items are discarded because the handler is null.
      visitor.getOperation(operation).execute(new InsightClient(visitor, copy,
          outputs == null ? null : new ResultSink(row -> outputs.merge(row, true)), info));
    }
    catch (ServiceException e) {
      // A ServiceException is converted so that the method throws only ActionException.
      throw StatementVisitor.asAction(e);
    }
  }

  @Override
  public void call(String curName, ResultRow cur) throws ServiceException {
    callWithParametersAndResults(curName, cur, visitor, null, null);
  }

  @Override
  public void callWithContext(String curName, ResultRow cur, StatementVisitor context) throws ServiceException {
    callWithParametersAndResults(curName, cur, context, null, null);
  }

  @Override
  public void callWithParameters(String curName, ResultRow cur, StatementVisitor context, ResultRow parameters)
      throws ServiceException {
    callWithParametersAndResults(curName, cur, context, parameters, null);
  }

  /**
   * Runs the procedure (.rsb) named curName of a run's connection with the item cur as its inputs,
   * the parameters merged over it; its rows go into returnValues, or without it are pushed.
   */
  @Override
  public void callWithParametersAndResults(String curName, ResultRow cur, StatementVisitor context, ResultRow parameters,
      ResultRow returnValues) throws ServiceException {
    deliver(procedure(context, curName, cur, parameters), returnValues);
  }

  /** The rows of a procedure run with the item cur as its inputs. */
  @Override
  public ResultRow[] query(String curName, ResultRow cur) throws ServiceException {
    return procedure(visitor, curName, cur, null).toArray(new ResultRow[0]);
  }

  /** The rows of a procedure run with the item cur as its inputs; its last row also goes into procResult. */
  @Override
  public ResultRow[] queryWithResult(String curName, ResultRow cur, ResultRow procResult) throws ServiceException {
    List<ResultRow> rows = procedure(visitor, curName, cur, null);
    // The sublist holds only the last row, or nothing when there are no rows, and in that case
    // procResult is left untouched.
    deliver(rows.subList(Math.max(0, rows.size() - 1), rows.size()), procResult);
    return rows.toArray(new ResultRow[0]);
  }

  /** Attributes of the calling run: "connection" (the connection's settings), "logger", "statestore", ... */
  @Override
  public Object getProperty(String propName) {
    // Attributes belong to the whole run; setObject writes to the same store.
    return visitor.getAttribute(propName);
  }

  @Override
  public void runAction(InsightAction op, ResultRow inputs) throws ActionException {
    // Runs with a null sink, so nothing the operation pushes is collected here.
    visitor.run(op, inputs, null);
  }

  @Override
  public void runOperation(InsightAction op) throws ServiceException {
    runOperationWithDocuments(op, input, visitor, null);
  }

  @Override
  public void runOperationWithConditions(InsightAction op, ResultRow conditions) throws ServiceException {
    runOperationWithDocuments(op, conditions, visitor, null);
  }

  @Override
  public void runOperationWithInformation(InsightAction op, ResultRow conditions, StatementVisitor information)
      throws ServiceException {
    runOperationWithDocuments(op, conditions, information, null);
  }

  /** Runs an operation in a run (information) with the conditions as its inputs, the documents merged over them, pushing its items. */
  @Override
  public void runOperationWithDocuments(InsightAction op, ResultRow conditions, StatementVisitor information,
      ResultRow documents) throws ServiceException {
    deliver(run(op, information, conditions, documents), null);
  }

  @Override
  public ResultRow[] queryOperation(InsightAction op, ResultRow conditions) throws ActionException {
    return queryOperationWithDocuments(op, conditions, null);
  }

  /** The items of an operation run with the conditions as its inputs, the documents merged over them. */
  @Override
  public ResultRow[] queryOperationWithDocuments(InsightAction op, ResultRow conditions, ResultRow documents)
      throws ActionException {
    return run(op, visitor, conditions, documents).toArray(new ResultRow[0]);
  }

  @Override
  public Object getObject(String propName) {
    return getProperty(propName);
  }

  @Override
  public void setObject(String propName, Object obj) {
    visitor.setAttribute(propName, obj);
  }

  /** The items of an operation run with the filters as its inputs, as a cursor of their attributes. */
  @Override
  public Cursor openOperationReader(InsightAction sortdef, ResultRow filters) throws ServiceException {
    List<ResultRow> rows = run(sortdef, visitor, filters, null);
    // All of the items are gathered before the cursor is built over them.
    return new ScriptCursor(ScriptCursor.getColumns(new ArrayList<ResultRow>(), "output", rows, null), rows);
  }

  /** The rows of a table of the run's connection, read with the filters as its WHERE values. */
  @Override
  public Cursor openReader(String curName, ResultRow filters) throws ServiceException {
    // Only the first value of each filter attribute is passed on (see values).
    return ResourceManager.of(visitor).select(curName, values(filters, null), null);
  }

  private void clearOutput() {
    // Empties the item in place, so a reference obtained from getOutputItem stays valid.
    for (String name : output.getNames()) {
      output.removeValue(name);
    }
  }

  /** The items an operation pushes when it runs in a script run with inputs (and more inputs merged over them). */
  private static List<ResultRow> run(InsightAction op, StatementVisitor context, ResultRow inputs, ResultRow more)
      throws ActionException {
    List<ResultRow> items = new ArrayList<ResultRow>();
    // The inputs are merged into a fresh item so that neither given item changes, and the extra
    // inputs are merged last so they win on shared names.
    ResultRow all = new ResultRow();
    all.merge(inputs, true);
    if (more != null) {
      all.merge(more, true);
    }
    // Items are collected in the order they are pushed, and the list is returned once the run has
    // finished.
    context.run(op, all, new ResultSink(items::add));
    return items;
  }

  /** The rows of a procedure of a run's connection, run with inputs (and more inputs merged over them). */
  private static List<ResultRow> procedure(StatementVisitor context, String name, ResultRow inputs, ResultRow more)
      throws ServiceException {
    try {
      return items(ResourceManager.of(context).call(name, values(inputs, more)));
    }
    catch (ServiceException e) {
      // A ServiceException passes through unchanged; any other failure is wrapped with the
      // procedure's name as its code.
      throw e;
    }
    catch (Exception e) {
      throw new ActionException(name, ExceptionText.getMessage(e), e);
    }
  }

  /** The rows of a cursor as items of their columns' values as text (a null value is left out). */
  private static List<ResultRow> items(Cursor rows) throws ServiceException {
    List<ResultRow> items = new ArrayList<ResultRow>();
    try {
      ColumnInfo[] columns = rows.getColumns();
      while (rows.next()) {
        PropertySet item = new PropertySet();
        for (int i = 0; i < columns.length; i++) {
          Object value = rows.getObject(i);
          // A null column value leaves the attribute unset instead of storing an empty string.
          if (value != null) {
            item.setValue(columns[i].getColumnName(), value.toString());
          }
        }
        items.add(item);
      }
      // The cursor is closed only after every row has been read.
      rows.close();
    }
    catch (ServiceException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ActionException("", ExceptionText.getMessage(e), e);
    }
    return items;
  }

  /** The first value of each attribute of an item (and of another merged over it), by name. */
  private static Map<String, Object> values(ResultRow item, ResultRow more) {
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (ResultRow row : new ResultRow[] { item, more }) {
      for (String name : row == null ? new ArrayList<String>() : row.getNames()) {
        // Only the first value of each name is kept, and a name in the second item replaces the
        // same name from the first because put overwrites.
        values.put(name, row.getValue(name));
      }
    }
    return values;
  }

  /** Gives items to their receiver: merged one over the other into an item, or pushed as this operation's items. */
  private void deliver(List<ResultRow> items, ResultRow receiver) throws ServiceException {
    for (ResultRow item : items) {
      // With a receiver, the items pile into it one over the other and nothing is pushed; without
      // one, each item goes out on its own.
      if (receiver != null) {
        receiver.merge(item, true);
      }
      else {
        output.merge(item, true);
        pushItem();
      }
    }
  }
}
