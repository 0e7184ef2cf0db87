/*
 * Holds the state of one script run and routes its data. Items are named rows looked up
 * case-insensitively, with _input created up front, and [item.]name references resolve against
 * them; the headers decide the request method and whether metadata is asked for. Operations come
 * from the registry and run against a copy of their inputs, with declared defaults filled in, and
 * their rows go to a handler. push copies an item and hands that copy to every listener. The
 * tracing hooks do nothing here and come in forwarding pairs, so a host subclass can override
 * either name.
 */
package RenvaVio;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of one script run: the named items (_input, _connection, call outputs and items the
 * script creates), the request headers (the method, a metadata request), the attributes the host
 * hands to operations, and the handlers that receive each pushed row.
 */
public class StatementVisitor {
  /** The handler that emits each item it receives as a row of the run. */
  static final ResultHandler PUSH = new ResultHandler() {
    @Override
    public void onResult(StatementVisitor visitor, PropertySet item) throws ActionException {
      // Hands each received item to push, so its rows reach every listener added to the run.
      visitor.push(item);
    }
  };

  private final OperationSet operations;
  /**
   * Case-insensitive, so _INPUT and _input name the same item.
   */
  private final Map<String, ResultRow> items = new TreeMap<String, ResultRow>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, Object> attributes = new HashMap<String, Object>();
  private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final List<ResultHandler> listeners = new ArrayList<ResultHandler>();
  private final PropertySet properties = new PropertySet();
  private final Context context = new Context();
  /**
   * Set by setCurrentItem. While it is null, getCurrentItem falls back to _input.
   */
  private ResultRow current;
  /** Where the script's output (print) goes, as the host sets it; null when the host takes none. */
  public OutputStream responseWriter;
  /** Where print printtofeed="true" also writes; null when the host takes none. */
  public OutputStream feedStream;

  /** The options of the writer of the rows the run pushes (FormatAsEntry). */
  public final ResultRow entryFormatter = new ResultRow();

  /** The text the run gives back besides its rows; a metadata request (@wsdl) empties it. */
  public final Output output = new Output();

  /** How the run's response is written: the writer's type, its alias, and the scopes the run is in. */
  public static class Context {
    public String operationType;
    public String operationAlias;
    public final java.util.Stack<ScopeEntry> scopeStack = new java.util.Stack<ScopeEntry>();
  }

  public static class Output {
    public String content;
  }

  public StatementVisitor(OperationSet operations) {
    this.operations = operations;
    // Created up front, so references without an item name always have _input to read.
    items.put("_input", new ResultRow());
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Context getContext() {
    return context;
  }

  /**
   * The properties of the request the run serves: what the host copies from it (odata:path,
   * odata:query, odata:link, the $ options, data:httpmethod) and what operations note for it.
   */
  public PropertySet getProperties() {
    return properties;
  }

  /** An item as a PropertySet that writes through to it; an absent item is created. */
  public PropertySet getPropertySet(String name) {
    // Uses getItem with create true, so asking for a missing item adds an empty one to the run.
    return new PropertySet(getItem(name, true));
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  /** The request headers (the method, a metadata request) as an item. */
  public ResultRow getHeaderItem() {
    // Built anew on each call, so changing the returned item does not change the headers.
    ResultRow item = new ResultRow();
    headers.forEach(item::setValue);
    return item;
  }

  /** The request method that selects the method blocks: GET, POST, MERGE or DELETE. */
  public String getMethod() {
    String method = headers.get("@x-http-method");
    // A missing header means GET.
    return method == null ? "GET" : method;
  }

  /** True when the run is asked for the script's metadata (the @info header) rather than its rows. */
  public boolean isInfoRequest() {
    // Only the exact value "1" counts; any other value, or none, is an ordinary request.
    return "1".equals(headers.get("@info"));
  }

  public void addListener(ResultHandler listener) {
    listeners.add(listener);
  }

  /** The operation registry of the run. */
  public OperationSet getOperations() {
    return operations;
  }

  public OutputStream getOutputStream() {
    return responseWriter;
  }

  /**
   * Hooks a statement calls as it runs (its line, its start, an error, its end), for a host that
   * traces the run; each has two names.
   */
  public void pushContext(int location) {
  }

  public void setLocation(int location) {
    // Each second name forwards to the first (setLocation, enter, exit), so a subclass that
    // overrides pushContext, visit or popContext receives the calls made under either name.
    pushContext(location);
  }

  public void visit(ScriptStatement statement) {
  }

  public void enter(ScriptStatement statement) {
    visit(statement);
  }

  public void onError(ScriptStatement statement, ActionException error) {
  }

  public void popContext(ScriptStatement statement) {
  }

  public void exit(ScriptStatement statement) {
    popContext(statement);
  }

  public ResultRow getItem(String name, boolean create) {
    ResultRow item = items.get(name);
    if (item == null && create) {
      // Only with create true does a missing name get a new empty item, which is stored at once.
      item = new ResultRow();
      items.put(name, item);
    }
    return item;
  }

  public void setItem(String name, ResultRow item) {
    items.put(name, item);
  }

  /** The item a push without an item name emits: the item of the enclosing call, else _input. */
  public ResultRow getCurrentItem() {
    return current != null ? current : getItem("_input", true);
  }

  public void setCurrentItem(ResultRow item) {
    current = item;
  }

  /** The values of "[item.]name" (or of name in the item given), or null when absent. */
  public List<String> getValues(String ref, String itemName) {
    // Example: ("a.b", null) reads name b of item a; ("b", null) reads b of _input; ("a.b", "x")
    // reads the name a.b of item x.
    String[] path = split(ref, itemName);
    ResultRow item = getItem(path[0], false);
    return item == null ? null : item.getValues(path[1]);
  }

  /** The single value a template reference "[item.]name[#n]" reads, or null when absent. */
  public String getValue(String ref) throws ActionException {
    String[] path = split(ref, null);
    ResultRow item = getItem(path[0], false);
    // A missing item reads as null rather than failing.
    if (item == null) {
      return null;
    }
    List<String> values = item.getValues(path[1]);
    // A name holding two or more values cannot be read as one value; zero or one value goes on to
    // item.getValue.
    if (values != null && values.size() > 1) {
      throw new ActionException(ref, ErrorMessages.format(
          "Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value."));
    }
    return item.getValue(path[1]);
  }

  public void setValue(String ref, String itemName, String value) {
    String[] path = split(ref, itemName);
    // The item is created if absent, so setting a value never fails for a missing item.
    getItem(path[0], true).setValue(path[1], value);
  }

  /** Emits a copy of the item as a result row to every handler. */
  public void push(ResultRow item) throws ActionException {
    // The copy is made before any listener runs, and all listeners receive that same row; with no
    // listeners nothing is emitted.
    PropertySet row = new PropertySet();
    row.merge(item, true);
    for (ResultHandler listener : listeners) {
      listener.emit(this, row);
    }
  }

  /** A new instance of the operation registered under the name, or null. */
  public InsightAction findOperation(String name) throws ActionException {
    return operations.create(name);
  }

  /** A new instance of the operation registered under the name. */
  public InsightAction getOperation(String name) throws ActionException {
    InsightAction action = findOperation(name);
    // findOperation answers null for an unknown name; here that becomes an error naming the
    // operation.
    if (action == null) {
      throw new ActionException(name, "The operation " + name + " is not available.");
    }
    return action;
  }

  /**
   * Runs an operation with a copy of the inputs, where the inputs its info declares with a default
   * take it when left out; each item it pushes goes to the handler.
   */
  public void run(InsightAction action, ResultRow inputs, ResultHandler handler) throws ActionException {
    // Defaults go into a new row, so the caller's inputs row does not receive them.
    ResultRow copy = new ResultRow();
    copy.merge(inputs, true);
    // An empty spec declares no inputs, so no defaults are applied.
    if (!PlatformUtils.isEmpty(action.getSpec())) {
      OperationInfo info = new OperationInfo(action, action.getClass().getName());
      info.parse(action.getSpec());
      info.applyDefaults(copy);
    }
    try {
      action.execute(new InsightClient(this, copy, handler));
    }
    catch (ServiceException e) {
      // Any other ServiceException is wrapped with its code and message, so callers handle one
      // exception type.
      throw asAction(e);
    }
  }

  /** Runs an operation for a request; the request's properties are this run's (getProperties), and no outputs are kept. */
  public void run(InsightAction action, ResultRow inputs, ResultHandler handler, PropertySet outputs, PropertySet request) throws ActionException {
    // outputs and request are not used.
    run(action, inputs, handler);
  }

  /**
   * Runs a table script or procedure for an OData request through the SQL engine (ODataQuery):
   * its rows go to the handler, or are pushed when there is none. A read takes its conditions from
   * the request, a write or action its values from the inputs; no outputs are kept.
   */
  public void run(String path, ResultRow inputs, ResultHandler handler, PropertySet outputs, PropertySet request) throws ActionException {
    // A null handler becomes PUSH, so the rows reach the run's listeners; outputs is not used.
    ODataQuery.run(this, path, inputs, handler == null ? PUSH : handler, request);
  }

  static ActionException asAction(ServiceException e) {
    return e instanceof ActionException ? (ActionException)e : new ActionException(e.getCode(), e.getMessage(), e);
  }

  private static String[] split(String ref, String itemName) {
    int dot = ref.indexOf('.');
    if (itemName != null) {
      return new String[] { itemName, ref };
    }
    // Splits at the first dot only, so a.b.c names b.c in item a. When itemName is given, the
    // whole ref is the name, dots included.
    return dot < 0 ? new String[] { "_input", ref } : new String[] { ref.substring(0, dot), ref.substring(dot + 1) };
  }
}
