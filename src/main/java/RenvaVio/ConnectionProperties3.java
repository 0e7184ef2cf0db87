/*
 * Holds every setting of one connection in a case-insensitive map. setProperties splits a
 * connection string into pairs, setProperty checks each against the optional property table under
 * the table's spelling, and applyDefaults fills the rest. A second case-insensitive map holds
 * objects a host hands in, and getRawValue prefers them over text settings. The same class answers
 * metadata requests by reading table scripts through the ResourceManager given in
 * setResourceManager. It also runs prepared commands and writes to a log built from the Logfile
 * and Verbosity settings.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one connection: every property parsed from the connection string and the
 * Properties argument, checked against the product's property table and completed with its
 * defaults. Every part of the driver reads its settings here. Names are matched ignoring case.
 */
class ConnectionProperties3 {
  private final ProviderSetting table;
  /**
   * "timeout" and "Timeout" are one key here, so the getters match names ignoring case.
   */
  private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /** Objects a host hands in by name (see setObject). */
  private final Map<String, Object> objects = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Stays null until setResourceManager is called; getColumnInfos and getKeyColumns read it
   * without a check.
   */
  private ResourceManager resourceManager;
  /** The local views of the connection. */
  private final ParseContext parseContext = new ParseContext();

  /** Settings that no property table checks. */
  public ConnectionProperties3() {
    this(null);
  }

  /** Settings checked against a property table (null for none). */
  public ConnectionProperties3(ProviderSetting table) {
    this.table = table;
  }

  /** Whether every statement is prepared before it runs; the driver prepares only those that ask. */
  public boolean alwaysPrepare() {
    return false;
  }

  /** The catalogs of the connection: the one of its data source. */
  public CatalogInfo[] getCatalogs() {
    // There is always exactly one catalog, named after the data source.
    return new CatalogInfo[] { new CatalogInfo(FacebookDriverInfo.DATASOURCE_NAME) };
  }

  /** The parsing context of the connection, which holds its local views. */
  public ParseContext getParseContext() {
    return parseContext;
  }

  /** The value of a key as it is held: an object a host handed in, else the setting's text, or null. */
  public Object getRawValue(ConfigKey key) {
    Object value = objects.get(key.name());
    // A handed-in object under the same name hides the text setting.
    return value != null ? value : getString(key.name());
  }

  /** The first source of the connection's chain of data sources. */
  public SourceNode getSource() {
    // Each call builds a new ProviderSource over this connection.
    return new ProviderSource(this);
  }

  /** The value of a setting by its key, or null when it is not set. */
  public String getString(ConfigKey key) {
    return getString(key.name());
  }

  /** The value of a setting by its key, or the default when it is not set. */
  public String getString(ConfigKey key, String defaultValue) {
    String value = getString(key.name());
    return value == null ? defaultValue : value;
  }

  /** The operations the data source takes for a statement: the driver's supported actions, upper-cased. */
  public String[] getSupportedOperations(RequestNode statement) {
    // The statement plays no part. The list is split on bare commas, so any blank around a name
    // stays in it.
    return FacebookDriverInfo.getSupportedActions().toUpperCase().split(",");
  }

  /** Whether a property is set. */
  public boolean hasProperty(String name) {
    return values.containsKey(name);
  }

  /** Whether statements go to the data source as they are written; this driver's source takes no SQL. */
  public boolean isNativeSqlEnabled() {
    return false;
  }

  /** Whether the connection runs statements through a proxy connection; this driver runs them itself. */
  public boolean isProxied() {
    return false;
  }

  /**
   * Sets the properties of a connection string, Key=Value pairs separated by semicolons
   * ("OAuthAccessToken=abc;Timeout=30;"). A value runs to the next semicolon and may hold '='.
   *
   * @throws IllegalArgumentException for a pair with no '=' or a value the table refuses.
   */
  public void setProperties(String connectionString) {
    if (connectionString == null) {
      return;
    }
    // Pairs are split on every semicolon, so no value can hold one. Empty pairs, as in
    // "a=1;;b=2;", are skipped.
    for (String pair : connectionString.split(";")) {
      if (pair.trim().isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      if (eq < 0) {
        throw new IllegalArgumentException(PlatformUtils.format(
            "The connection string part '{0}' is not of the form Key=Value.", pair.trim()));
      }
      // The name is trimmed but the value is not, and the split is at the first =, so "K=a=b"
      // gives the value "a=b".
      setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
  }

  /**
   * Sets one property, under the table's spelling of its name, after the table's check.
   *
   * @throws IllegalArgumentException when the table refuses the value.
   */
  public void setProperty(String name, String value) {
    // With no table, or a name the table does not know, the name is stored as given.
    String known = table == null ? null : table.getName(name);
    String key = known == null ? name : known;
    // The old entry is removed first because a case-insensitive TreeMap keeps the existing key on
    // put. Without the removal, an earlier "timeout" would hide the table's spelling "Timeout".
    values.remove(key);
    values.put(key, table == null ? value : table.check(key, value));
  }

  /** Gives every property of the table that is not set its default. */
  public void applyDefaults() {
    if (table != null) {
      table.putDefaults(values);
    }
  }

  /** The value of a property, or null when it is not set. */
  public String getString(String name) {
    return values.get(name);
  }

  /** The value of a property as an int; the given default when it is not set or empty. */
  public int getInt(String name, int defaultValue) {
    String value = values.get(name);
    // A value that is set but not a number throws NumberFormatException.
    return PlatformUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
  }

  /** The value of a property as a boolean; the given default when it is not set or empty. */
  public boolean getBoolean(String name, boolean defaultValue) {
    String value = values.get(name);
    // Only "true" (any case) gives true here. "1" and "yes" give false, unlike
    // ConfigProperty.getBooleanValue.
    return PlatformUtils.isEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value.trim());
  }

  /**
   * Runs a prepared statement (see prepareStatement) with the values of its ? parameters by index
   * from 1 (null: none) and returns its rows, at most maxRows of them (0: all); null for a statement
   * that gives an update count.
   */
  public Cursor executeStatement(SqlCommand command, Map<Integer, Object> parameters, int maxRows) throws Exception {
    // A null map becomes an empty one, so the command always receives a parameter map.
    command.setParameters(parameters == null ? new TreeMap<Integer, Object>() : parameters);
    Cursor rows = command.execute();
    // With no rows or no limit, the live cursor is returned open, and the caller must close it.
    if (rows == null || maxRows <= 0) {
      return rows;
    }
    List<Object[]> kept = new ArrayList<Object[]>();
    try {
      // The size test comes before next(), so with maxRows 2 exactly two rows are read and the
      // cursor is not advanced a third time.
      while (kept.size() < maxRows && rows.next()) {
        Object[] row = new Object[rows.getColumns().length];
        for (int i = 0; i < row.length; i++) {
          row[i] = rows.getObject(i);
        }
        kept.add(row);
      }
    } finally {
      // The source cursor is closed even when reading fails. The rows are already copied, and the
      // ListCursor serves them from memory.
      rows.close();
    }
    return new ListCursor(rows.getColumns(), kept);
  }

  /** The value of a setting by its key (see getString). */
  public boolean getBoolean(ConfigKey key, boolean defaultValue) {
    return getBoolean(key.name(), defaultValue);
  }

  /**
   * The columns of a table script (of every table when table is null; none for a name no table
   * has). The scripts are of one catalog and schema, and their columns always carry their keys and
   * attributes, so catalog, schema and options select nothing more.
   */
  public ColumnInfo[] getColumnInfos(String catalog, String schema, String table, MetadataOptions options) throws ActionException {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    // A null table reads every name the ResourceManager lists. Otherwise only the table's .rsd
    // script is read, and the title from the script becomes each column's table name.
    for (String name : table == null ? resourceManager.getTableNames() : Collections.singletonList(table + ".rsd")) {
      List<ResultRow> info = resourceManager.getMetadata(name);
      // A name with no script adds nothing, so an unknown table gives an empty array.
      if (info != null) {
        columns.addAll(Arrays.asList(ScriptCursor.getColumns(info, "attr", null, ResourceManager.getTitle(info, name))));
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /** The catalog of the connection's tables: its data source's. */
  public String getDefaultCatalog() {
    return FacebookDriverInfo.DATASOURCE_NAME;
  }

  /** The folder of the connection's own table and procedure scripts: the Location setting. */
  public String getDefaultDirectoryPath() {
    return getString("Location");
  }

  /** The schema of the connection's tables: its data source's, like the catalog. */
  public String getDefaultSchema() {
    return FacebookDriverInfo.DATASOURCE_NAME;
  }

  /** The schema whose bundled scripts the connection reads: the Schema setting (empty for the default). */
  public String getDefaultSchemaName() {
    return getString("Schema");
  }

  /** The value of a setting by its key as an int; the default when it is not set or empty. */
  public int getIntProperty(ConfigKey key, int defaultValue) {
    return getInt(key.name(), defaultValue);
  }

  /**
   * The foreign keys of a table script (of every table when table is null): one per column whose
   * references attribute names the column it refers to. Kind 1 asks for the keys the table's own
   * columns hold, the only kind the scripts declare.
   */
  public KeyColumnInfo[] getKeyColumns(String catalog, String schema, String table, int kind) throws ActionException {
    List<KeyColumnInfo> keys = new ArrayList<KeyColumnInfo>();
    for (ColumnInfo column : getColumnInfos(catalog, schema, table, null)) {
      if (!PlatformUtils.isEmpty(column.getAttribute("references"))) {
        // The references attribute is passed as it is; columns without it, or with it empty, add
        // no key.
        keys.add(new KeyColumnInfo(column, column.getAttribute("references")));
      }
    }
    return keys.toArray(new KeyColumnInfo[0]);
  }

  /** The log of the connection: the Logfile setting at the Verbosity level, or null without a Logfile. */
  public Logger getLogger() {
    // A new Logger is made on every call, at Verbosity 1 when that setting is absent.
    return PlatformUtils.isEmpty(getString("Logfile")) ? null : new Logger(getString("Logfile"), getInt("Verbosity", 1));
  }

  /** The source of schema scripts a host hands in (setObject("MetadataSource", ...)), or null. */
  public MetadataSource getMetadataSource() {
    // The value is cast, so an object of another type under this name throws ClassCastException.
    return (MetadataSource)objects.get("MetadataSource");
  }

  /** The source a host hands in (setObject("MetaSchemaSource", ...)) to override every schema script, or null. */
  public MetaSchemaSource getMetaSchemaSource() {
    return (MetaSchemaSource)objects.get("MetaSchemaSource");
  }

  /** An object a host hands in under a key's name, or null. */
  public Object getObject(ConfigKey key) {
    return objects.get(key.name());
  }

  /** The path of the driver's own jar or class folder. */
  public String getPath() {
    // The path comes from the code source of this class, so it names the jar or folder it was
    // loaded from.
    return new java.io.File(ConnectionProperties3.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
  }

  /** The scripts of this connection. */
  public ResourceManager getResourceManager() {
    return resourceManager;
  }

  /** A comma-separated setting as a list, or null when it is not set. */
  public String[] getStringArray(ConfigKey key) {
    String value = getString(key.name());
    // Blanks around commas are dropped, so "a , b,c" gives a, b and c; an empty or missing value
    // gives null, not an empty array.
    return PlatformUtils.isEmpty(value) ? null : value.split("\\s*,\\s*");
  }

  /** The seconds a statement may wait: the Timeout setting. */
  public int getTimeoutSeconds() {
    // 0 when Timeout is not set.
    return getInt("Timeout", 0);
  }

  /** Whether the provider supports a capability, given as a boolean setting. */
  public boolean isSupported(ConfigKey key) {
    // An unset capability counts as unsupported.
    return getBoolean(key.name(), false);
  }

  /** The columns of the tables a statement reads, by table name in lower case (see TableSchema). */
  public java.util.Hashtable<String, TableSchema> loadTableSchemas(SelectStatement query) throws Exception {
    return TableSchema.load(this, query);
  }

  /** Writes a message to the connection's log (see getLogger). */
  public void log(String message, int level, String category, String subcategory) {
    // Nothing is written when no Logfile is set, and each message gets a freshly built logger.
    Logger logger = getLogger();
    if (logger != null) {
      logger.log(level, category, message, category, subcategory);
    }
  }

  /** Writes an error to the connection's log. */
  public void logError(Exception e, int level) {
    log(ExceptionText.getMessage(e), level, "ERROR", "");
  }

  /** A statement of the connection's SQL, from its parsed text (a request of command type 1, text SQL), ready to run. */
  public SqlCommand prepareStatement(StatementRequest request) throws Exception {
    // The request's statement is cast to SqlScanner, so another kind of statement throws
    // ClassCastException.
    return new CommandFactory().createCommand(this, (SqlScanner)request.getStatement());
  }

  /** Hands in an object the engine reads by name (MetadataSource, MetaSchemaSource, RSBKnownOperations). */
  public void setObject(String name, Object value) {
    // Names are case-insensitive, so getObject(ConfigKey) finds an object stored under any
    // spelling of the key's name.
    objects.put(name, value);
  }

  public void setResourceManager(ResourceManager resourceManager) {
    this.resourceManager = resourceManager;
  }

  /** Whether the data source takes an operation by its capability bit: 16 is DELETE. */
  public boolean supports(int operation) {
    // Bit 16 is the only one recognised; every other value gives false.
    return operation == 16 && supports("delete");
  }

  /** Whether the data source takes an action or SQL capability: those of FacebookDriverInfo.getSupportedActions. */
  public boolean supports(String capability) {
    // The check runs over the upper-cased action list from getSupportedOperations.
    return PlatformUtils.containsItem(getSupportedOperations(null), capability);
  }
}
