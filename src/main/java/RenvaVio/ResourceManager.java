/*
 * Finds a connection's table and procedure scripts through the SchemaResolver, runs them for
 * statements and caches their metadata. Every run goes through open, which asks the resolver for a
 * session, tags it with this manager under "resourcemanager" so of() can find it, and points the
 * server session's writer at output so script prints land in the warning chain. select drives GET
 * runs through a PagedResultSet, whose further pages are started through submit. modify and call
 * instead run a script to completion through run and collect the rows it pushes. The metadata
 * cache, the warning chain and scopeIdentity are shared by all statements of the connection.
 */
package RenvaVio;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The scripts of one connection: it finds a table (.rsd) or procedure (.rsb) through the
 * SchemaResolver, keeps each script's metadata (its rsb:info), and runs scripts for statements.
 */
public class ResourceManager {
  private final SchemaResolver resolver;
  /**
   * Volatile so that a read from another thread sees the last INSERT's key without taking the
   * lock.
   */
  private volatile String scopeIdentity;
  /**
   * Keyed without regard to case, so "People.rsd" and "people.rsd" share one entry; getMetadata
   * fills it lazily and clearMetadata empties it.
   */
  private final Map<String, List<ResultRow>> metadata = new TreeMap<String, List<ResultRow>>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Head of the chain of printed texts; null when nothing was printed since the last clear.
   */
  private SQLWarning warnings;
  /** The output of the connection's scripts: each text written (one print) becomes a warning of the connection. */
  private final OutputStream output = new OutputStream() {
    @Override
    public void write(int b) {
      // A one-byte write becomes a warning of its own, decoded on its own.
      write(new byte[] { (byte)b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
      // The bytes are decoded as UTF-8, and each call adds exactly one warning.
      addWarning(new String(b, off, len, StandardCharsets.UTF_8));
    }
  };

  public ResourceManager(SchemaResolver resolver) {
    this.resolver = resolver;
  }

  public SchemaResolver getSchemaResolver() {
    return resolver;
  }

  /** The manager of the connection whose script run this is. */
  public static ResourceManager of(StatementVisitor session) {
    // Reads back the attribute that open sets, so it gives null for a session that did not come
    // from open.
    return (ResourceManager)session.getAttribute("resourcemanager");
  }

  private synchronized void addWarning(String text) {
    SQLWarning warning = new SQLWarning(text);
    if (warnings == null) {
      warnings = warning;
    }
    else {
      // setNextWarning appends at the end of the chain, so warnings stay in the order they were
      // printed.
      warnings.setNextWarning(warning);
    }
  }

  /** What the connection's scripts printed since the warnings were last cleared, one warning per print. */
  public synchronized SQLWarning getWarnings() {
    return warnings;
  }

  public synchronized void clearWarnings() {
    warnings = null;
  }

  /** A session for a request, prepared by the resolver, whose operations can reach this manager. */
  public DataSession open(StatementRequest request, ResultCollector collector) throws ActionException {
    DataSession session = resolver.execute(request, collector);
    // The session is tagged before it is handed out so that operations run in it can reach this
    // manager; the next line needs it to be a DataServiceRequest for the cast to succeed.
    session.setAttribute("resourcemanager", this);
    ((DataServiceRequest)session).getServerSession().responseWriter = output;
    return session;
  }

  /**
   * SELECT on a script table: runs the GET block of name.rsd with the WHERE values as _input and
   * reads the rows it pushes page by page (rows@next names a further page). The statement, when it
   * reads this table alone, goes to the script's operations as the query.
   */
  Cursor select(String table, Map<String, ?> where, RequestNode statement) throws ActionException {
    String name = table + ".rsd";
    // Called only for its exception: a missing table fails with "Invalid object name" before any
    // session is opened.
    find(name);
    // Hashtable accepts no null keys or values, so a WHERE map holding a null throws
    // NullPointerException here.
    Hashtable<String, Object> params = new Hashtable<String, Object>(where);
    StatementQuery query = new StatementQuery(name, new QueryDefinition(table, statement, null));
    DataSession request = open(new StatementRequest(null, query, null, 0, name, TableSource.GET, null, params), null);
    ConnectionProperties3 settings = resolver.getSettings();
    PagedResultSet rows = new PagedResultSet(query, settings, request, params, this, null, settings, 0);
    // Columns come from the script's attr rows, titled by its rsb:info title or else the file name
    // without its extension; the rows are read from the pages as the cursor advances.
    return new ScriptCursor(ScriptCursor.getColumns(getMetadata(name), "attr", null, getTitle(getMetadata(name), name)), rows);
  }

  /**
   * INSERT, UPDATE or DELETE on a script table: runs its POST, MERGE or DELETE block (method 1, 2
   * or 3) with the row's values as _input, and the statement as the query. Returns the number of
   * rows the script pushes.
   */
  int modify(String table, int method, Map<String, ?> values, RequestNode statement) throws ActionException {
    // Only POST marks the query as an INSERT; MERGE and DELETE leave the operation type null.
    QueryDefinition query = new QueryDefinition(table, statement, method == TableSource.POST ? OperationType.INSERT : null);
    List<ResultRow> rows = run(table + ".rsd", method, values, new StatementQuery(table + ".rsd", query));
    String key = getKeyColumn(table + ".rsd");
    // The last pushed row's key becomes the scope identity: a POST that pushes rows with id 7 and
    // 8 leaves "8". A POST that pushes nothing, or a script with no key column, keeps the previous
    // value.
    if (method == TableSource.POST && !rows.isEmpty() && key != null) {
      scopeIdentity = rows.get(rows.size() - 1).getValue(key);
    }
    return rows.size();
  }

  /** The first key column (key="true") of a script, or null. */
  String getKeyColumn(String name) throws ActionException {
    // Rows are scanned in rsb:info order, so when two attrs are keys the first one declared wins.
    for (ResultRow column : getMetadata(name)) {
      if ("attr".equals(column.getValue("@element")) && "true".equalsIgnoreCase(column.getValue("key"))) {
        return column.getValue("name");
      }
    }
    return null;
  }

  /** The key of the last row an INSERT on the connection gave back (SELECT SCOPE_IDENTITY()), or null. */
  public String getScopeIdentity() {
    return scopeIdentity;
  }

  /** EXEC or {call}: runs name.rsb (or SYS_name.rsb) with the inputs, giving the items it pushes. */
  Cursor call(String procedure, Map<String, ?> inputs) throws ActionException {
    String name = procedure + ".rsb";
    // The plain name wins, and SYS_ is used only when the plain script is missing and the SYS_ one
    // exists. When neither exists, the plain name stays and run fails with it.
    if (resolver.resolveObject(name) == null && resolver.resolveObject("SYS_" + name) != null) {
      name = "SYS_" + name;
    }
    // Method 0 and no query, so a procedure run gets only its inputs.
    List<ResultRow> rows = run(name, 0, inputs, null);
    return new ScriptCursor(ScriptCursor.getColumns(getMetadata(name), "output", rows, getTitle(getMetadata(name), name)), rows);
  }

  private List<ResultRow> run(String name, int method, Map<String, ?> inputs, StatementQuery query) throws ActionException {
    // Resolving first makes a missing script throw before any session is opened.
    ObjectInfo info = find(name);
    ResultCollector rows = new ResultCollector();
    Hashtable<String, Object> params = new Hashtable<String, Object>(inputs);
    resolver.runObject(open(new StatementRequest(null, query, null, 0, name, method, null, params), rows), info);
    // The rows are taken as a copy once runObject has returned.
    return rows.getResults();
  }

  /** Starts one page of a table script, in a session of its own that shares the request's state store. */
  public ExecutionResult submit(DataSession request, Object connection, StatementQuery command, Hashtable params,
      ResultHandler handler) throws ActionException {
    ObjectInfo info = find(command.getTarget());
    DataSession session = open(new StatementRequest(null, command, null, 0, command.getTarget(), TableSource.GET, null, params), null);
    // Every page session reads and writes the same state store as the request that started the
    // paging.
    session.setAttribute("statestore", request.getAttribute("statestore"));
    return resolver.createObjectResult(session, info, null, handler);
  }

  /** The resolved script of a name such as "people.rsd". */
  public ObjectInfo find(String name) throws ActionException {
    ObjectInfo info = resolver.resolveObject(name);
    if (info == null) {
      throw new ActionException(name, "Invalid object name '" + name + "'.");
    }
    return info;
  }

  /**
   * The rsb:info of a script, kept until the cache is cleared: one row for info itself, then one per
   * attr, input and output, and one per method block ("script", its method), with "@element"
   * naming which. Null when there is no such script.
   */
  public synchronized List<ResultRow> getMetadata(String name) throws ActionException {
    List<ResultRow> rows = metadata.get(name);
    // The resolver is asked only on a cache miss; a cached name returns its rows without checking
    // that the script still exists.
    ObjectInfo info = rows == null ? resolver.resolveObject(name) : null;
    if (info != null) {
      try {
        rows = resolver.queryMetadata(info);
      }
      catch (ActionException e) {
        // An ActionException passes through unchanged; any other failure is wrapped with the
        // script name and its message.
        throw e;
      }
      catch (Exception e) {
        throw new ActionException(name, ExceptionText.getMessage(e), e);
      }
      // Only found scripts are cached, so a missing name is looked up again on every call.
      metadata.put(name, rows);
    }
    return rows;
  }

  /** Drops the kept metadata of the scripts whose names match the pattern (a regular expression, case ignored). */
  public synchronized void clearMetadata(String pattern) {
    // The pattern must match the whole name, with (?i) put in front: "people\.rsd" drops one entry
    // and ".*\.rsb" drops every procedure; an unescaped "." matches any character.
    metadata.keySet().removeIf(name -> name.matches("(?i)" + pattern));
  }

  /** The name of a script as its rows give it: the title of its rsb:info, else the file name without its extension. */
  static String getTitle(List<ResultRow> info, String name) {
    String title = info.isEmpty() ? null : info.get(0).getValue("title");
    // For "people.rsd" with no title this gives "people".
    return title != null ? title : name.substring(0, name.lastIndexOf('.'));
  }

  /** The tables of the connection: the .rsd scripts of the Location folder, then the bundled ones. */
  public List<String> getTableNames() throws ActionException {
    return getScriptNames(".rsd");
  }

  /** The scripts of an extension (".rsd", ".rsb") of the Location folder, then the bundled ones. */
  public List<String> getScriptNames(String extension) throws ActionException {
    List<String> names = new ArrayList<String>();
    // list() gives null when the folder is missing or unreadable, which is treated as no files.
    String[] files = new File(PlatformUtils.normalizePath(resolver.getSettings().getDefaultDirectoryPath(), false)).list();
    for (String file : files == null ? new String[0] : files) {
      if (file.toLowerCase().endsWith(extension)) {
        names.add(file);
      }
    }
    for (String name : resolver.getSchema().getSchemaNames()) {
      // A bundled name must end in the upper-case extension exactly. It is skipped when a folder
      // file has the same name ignoring case, so a folder script hides the bundled one.
      if (name.endsWith(extension.toUpperCase()) && !names.stream().anyMatch(name::equalsIgnoreCase)) {
        names.add(name);
      }
    }
    return names;
  }
}
