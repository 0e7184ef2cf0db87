/*
 * Describes one column of a result or of a table script. The numeric constructors give a bare
 * column that has no table, catalog, schema or attributes. The ResultRow constructor reads the
 * column's name, type and size from a script's attr element and keeps that element. Every
 * attribute query (key, required, readonly, desc) reads the kept element through getAttribute, so
 * a bare column answers with the defaults: not a key, nullable, writable, no description.
 */
package RenvaVio;

/**
 * A column of a result: its name, its JDBC type (a java.sql.Types code), its size and, for a
 * decimal, its scale; a column of a table script also knows its table and the attributes its
 * rsb:info declares (key, desc, ...).
 */
class ColumnInfo {
  /**
   * The catalog, schema, table and attribute fields stay null unless the script constructor sets
   * them.
   */
  private final String columnName;
  private final int dataType;
  private final int columnSize;
  private final int scale;
  private String catalogName;
  private String schemaName;
  private String tableName;
  private ResultRow attributes;

  public ColumnInfo(String columnName, int dataType, int columnSize) {
    this(columnName, dataType, columnSize, 0);
  }

  public ColumnInfo(String columnName, int dataType, int columnSize, int scale) {
    this.columnName = columnName;
    this.dataType = dataType;
    this.columnSize = columnSize;
    this.scale = scale;
  }

  /**
   * A column of a table script, from an attr (or output) element of its rsb:info: the xs:type gives
   * the JDBC type, columnsize the size (else the type's default). Scripts are of the data source's
   * one catalog and schema.
   */
  public ColumnInfo(String tableName, ResultRow attr) {
    // The scale is always 0 here, because the call delegates to the three-argument constructor.
    this(attr.getValue("name"), ScriptCursor.getSqlType(attr.getValue("xs:type")), ScriptCursor.getSize(attr));
    // Catalog and schema are the same single data-source name.
    this.catalogName = FacebookDriverInfo.DATASOURCE_NAME;
    this.schemaName = FacebookDriverInfo.DATASOURCE_NAME;
    this.tableName = tableName;
    this.attributes = attr;
  }

  /** An attribute that the script declares for the column, or null. */
  public String getAttribute(String name) {
    // A column made without a script has no attributes, so every lookup gives null.
    return attributes == null ? null : attributes.getValue(name);
  }

  public String getBaseCatalogName() {
    return catalogName;
  }

  public String getBaseColumnName() {
    return columnName;
  }

  public String getBaseSchemaName() {
    return schemaName;
  }

  public String getBaseTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getColumnSize() {
    return columnSize;
  }

  public int getDataType() {
    return dataType;
  }

  /** The column's desc (or description) attribute. */
  public String getDescription() {
    // The desc attribute wins when both are present; with neither, the result is null.
    return getAttribute("desc") != null ? getAttribute("desc") : getAttribute("description");
  }

  /** The digits of a number, as the column's size gives them. */
  public int getPrecision() {
    // Precision is the column size itself, so a column of size 10 reports precision 10 whatever
    // its scale.
    return columnSize;
  }

  public int getScale() {
    return scale;
  }

  public String getTableName() {
    return tableName;
  }

  /** False: the driver generates no column values. */
  public boolean isAutoIncrement() {
    return false;
  }

  /** Whether the script marks the column as a key (key="true"). */
  public boolean isKey() {
    // The check ignores case, so key="TRUE" counts, and a missing attribute gives false.
    return "true".equalsIgnoreCase(getAttribute("key"));
  }

  /** Whether the column may be empty: all but those the script marks required="true". */
  public boolean isNullable() {
    // A missing attribute leaves the column nullable; only required="true" (any case) makes it
    // non-nullable.
    return !"true".equalsIgnoreCase(getAttribute("required"));
  }

  /** Whether the script marks the column readonly="true". */
  public boolean isReadOnly() {
    return "true".equalsIgnoreCase(getAttribute("readonly"));
  }
}
