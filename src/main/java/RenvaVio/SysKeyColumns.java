/*
 * Builds the sys_keycolumns table, whose rows describe primary-key and foreign-key columns. The
 * constructor lays out twelve columns whose positions are the index constants, and getRows fills a
 * Vector per key column at those same positions before wrapping it as a result row. getRows reads
 * the catalog, schema, table, column and key-type criteria, asks the connection for key column
 * metadata and for foreign-key columns, and collects both kinds of rows into one list.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SysKeyColumns extends SystemTable {

  /**
   * Each constant is both the column's position in the columns array and its index in every row
   * Vector, so the two must stay in step.
   */
  public static final int CATALOG_NAME_COLUMN = 0;
  public static final int SCHEMA_NAME_COLUMN = 1;
  public static final int TABLE_NAME_COLUMN = 2;
  public static final int COLUMN_NAME_COLUMN = 3;
  public static final int IS_KEY_COLUMN = 4;
  public static final int IS_FOREIGN_KEY_COLUMN = 5;
  public static final int PRIMARY_KEY_NAME_COLUMN = 6;
  public static final int FOREIGN_KEY_NAME_COLUMN = 7;
  public static final int REFERENCED_CATALOG_NAME_COLUMN = 8;
  public static final int REFERENCED_SCHEMA_NAME_COLUMN = 9;
  public static final int REFERENCED_TABLE_NAME_COLUMN = 10;
  public static final int REFERENCED_COLUMN_NAME_COLUMN = 11;

  /**
   * Builds the table object.
   * @throws Exception Thrown if an error occurs.
   */
  public SysKeyColumns() throws Exception {
    super("sys_keycolumns");

    // Twelve matches the constants 0 through 11; with no extra columns the columns array has
    // exactly twelve entries.
    ownColumnCount = 12;
    extraColumns = new ExtraColumn[0];

    // Initialize the column info array.
    columns = new ColumnInfo[ownColumnCount + extraColumns.length];

    columns[CATALOG_NAME_COLUMN] = createColumn(CATALOG_NAME_COLUMN, "CatalogName", 255);
    columns[SCHEMA_NAME_COLUMN] = createColumn(SCHEMA_NAME_COLUMN, "SchemaName", 255);
    columns[TABLE_NAME_COLUMN] = createColumn(TABLE_NAME_COLUMN, "TableName", 512);
    columns[COLUMN_NAME_COLUMN] = createColumn(COLUMN_NAME_COLUMN, "ColumnName", 512);
    columns[IS_KEY_COLUMN] = createBooleanColumn(IS_KEY_COLUMN, "IsKey");
    columns[IS_FOREIGN_KEY_COLUMN] = createBooleanColumn(IS_FOREIGN_KEY_COLUMN, "IsForeignKey");
    columns[PRIMARY_KEY_NAME_COLUMN] = createColumn(PRIMARY_KEY_NAME_COLUMN, "PrimaryKeyName", 255);
    columns[FOREIGN_KEY_NAME_COLUMN] = createColumn(FOREIGN_KEY_NAME_COLUMN, "ForeignKeyName", 255);
    columns[REFERENCED_CATALOG_NAME_COLUMN] = createColumn(REFERENCED_CATALOG_NAME_COLUMN, "ReferencedCatalogName", 512);
    columns[REFERENCED_SCHEMA_NAME_COLUMN] = createColumn(REFERENCED_SCHEMA_NAME_COLUMN, "ReferencedSchemaName", 512);
    columns[REFERENCED_TABLE_NAME_COLUMN] = createColumn(REFERENCED_TABLE_NAME_COLUMN, "ReferencedTableName", 512);
    columns[REFERENCED_COLUMN_NAME_COLUMN] = createColumn(REFERENCED_COLUMN_NAME_COLUMN, "ReferencedColumnName", 512);

    // Called only after every columns slot has been assigned.
    initialize();
  }

  /**
   * Retrieves the key column rows for the table.
   * @param context Connection context.
   * @param query Table request.
   * @param criteria Request parameters.
   * @throws Exception Thrown if an error occurs.
   */
  @Override
  public List<ResultRow> getRows(SourceNode context, SelectStatement query,
      QueryContext criteria) throws Exception {

    ConnectionProperties3 connection = ((ProviderSource)context).getConnection();
    String catalog = getStringParam(query, "CatalogName", criteria);
    String schema = getStringParam(query, "SchemaName", criteria);
    String table = getStringParam(query, "TableName", criteria);

    List rows = new ArrayList();

    // Include the row only if the table is not a system table.
    if (PlatformUtils.isEmpty(table) || !SystemTables.isSystemTable(table)) {

      ColumnFilter columnFilter = getColumnFilter(query, "ColumnName", criteria);
      String isForeignKey = getStringParam(query, "IsForeignKey", criteria);
      String isKey = getStringParam(query, "IsKey", criteria);
      boolean includeForeignKeys;
      boolean includePrimaryKeys;

      // When both flags are given, a value that does not parse counts as false; when only one is
      // given, the other kind of key is excluded. For example IsForeignKey=true alone returns
      // foreign-key rows only, and IsKey alone with an unparseable value still includes primary
      // keys because its default is true.
      if (isForeignKey != null && isKey != null) {
        includeForeignKeys = PlatformUtils.toBoolean(isForeignKey, false);
        includePrimaryKeys = PlatformUtils.toBoolean(isKey, false);
      } else if (isForeignKey != null && isKey == null) {
        includeForeignKeys = PlatformUtils.toBoolean(isForeignKey, false);
        includePrimaryKeys = false;
      } else if (isForeignKey == null && isKey != null) {
        includeForeignKeys = false;
        includePrimaryKeys = PlatformUtils.toBoolean(isKey, true);
      } else {
        // Without either flag both kinds of key are returned.
        includeForeignKeys = true;
        includePrimaryKeys = true;
      }

      if (includePrimaryKeys) {

        // Primary keys can be inferred from the table columns.
        MetadataOptions options = new MetadataOptions();
        options.includeKeys = true;
        options.includeIndexes = false;
        options.includeAttributes = true;
        options.includeExtended = true;

        try {

          ColumnInfo[] columns = connection.getColumnInfos(catalog, schema,
              table, options);

          for (int i = 0; columns != null && i < columns.length; i++) {

            ColumnInfo column = columns[i];

            if (column.isKey()) {

              // A pattern takes precedence; otherwise a null column name accepts every key column
              // and a given name must match without regard to case.
              boolean include = (columnFilter.pattern != null) ?
                  PlatformUtils.matchesPattern(columnFilter.pattern, column.getColumnName()) :
                  (columnFilter.name == null || PlatformUtils.equalsIgnoreCase(columnFilter.name,
                      column.getColumnName()));

              if (include) {

                Vector values = new Vector(this.columns.length);
                // setSize fills the Vector with nulls, so set can be called by index and any
                // column not set afterwards stays null.
                values.setSize(this.columns.length);

                values.set(CATALOG_NAME_COLUMN, column.getBaseCatalogName());
                values.set(SCHEMA_NAME_COLUMN, column.getBaseSchemaName());
                values.set(TABLE_NAME_COLUMN, column.getTableName());
                values.set(COLUMN_NAME_COLUMN, column.getColumnName());
                values.set(IS_KEY_COLUMN, "true");
                values.set(IS_FOREIGN_KEY_COLUMN, "false");

                String primaryKeyName = column.getAttribute("PrimaryKeyName");
                // An empty primary key name is left as the null placed by setSize.
                if (!PlatformUtils.isEmpty(primaryKeyName)) {
                  values.set(PRIMARY_KEY_NAME_COLUMN, primaryKeyName);
                }

                values.set(FOREIGN_KEY_NAME_COLUMN, null);
                values.set(REFERENCED_CATALOG_NAME_COLUMN, null);
                values.set(REFERENCED_SCHEMA_NAME_COLUMN, null);
                values.set(REFERENCED_TABLE_NAME_COLUMN, null);
                values.set(REFERENCED_COLUMN_NAME_COLUMN, null);

                // Runs after the standard columns are set, on the same Vector.
                fillCustomColumns(values, column);

                rows.add(new RequestLogEntry(new PropertySet("", new RowValues(false, columnMap, values, null)), true));

              }
            }
          }

        } catch (Exception ex) {
          // The failure is logged and not rethrown, so the foreign-key lookup still runs and rows
          // already collected are kept.
          connection.log(ExceptionText.format(ex), 1, "SQL ", "Transc");
        }
      }

      // Get foreign key columns.
      if (includeForeignKeys) {

        try {

          // The catalog, schema and table criteria are passed to the connection as given; the
          // final argument is forwarded unchanged.
          KeyColumnInfo[] columnInfos = connection.getKeyColumns(catalog, schema,
              table, 1);

          for (int i = 0; columnInfos != null && i < columnInfos.length; i++) {

            KeyColumnInfo column = columnInfos[i];

            Vector values = new Vector(this.columns.length);
            values.setSize(this.columns.length);

            // The Pk getters fill the catalog, schema, table, column and primary key name columns,
            // and the Fk getters fill the foreign key name and referenced columns.
            values.set(CATALOG_NAME_COLUMN, column.getPkCatalog());
            values.set(SCHEMA_NAME_COLUMN, column.getPkSchema());
            values.set(TABLE_NAME_COLUMN, column.getPkTable());
            values.set(COLUMN_NAME_COLUMN, column.getPkColumn());
            values.set(IS_KEY_COLUMN, "false");
            values.set(IS_FOREIGN_KEY_COLUMN, "true");
            values.set(PRIMARY_KEY_NAME_COLUMN, column.getPkName());
            values.set(FOREIGN_KEY_NAME_COLUMN, column.getFkName());

            String foreignCatalog = column.getFkCatalog();
            // A null catalog or schema from the key info is replaced by the connection's default.
            values.set(REFERENCED_CATALOG_NAME_COLUMN, foreignCatalog != null ? foreignCatalog : connection.getDefaultCatalog());

            String foreignSchema = column.getFkSchema();
            values.set(REFERENCED_SCHEMA_NAME_COLUMN, foreignSchema != null ? foreignSchema : connection.getDefaultSchema());

            values.set(REFERENCED_TABLE_NAME_COLUMN, column.getFkTable());
            values.set(REFERENCED_COLUMN_NAME_COLUMN, column.getFkColumn());

            fillCustomColumns(values, column);

            rows.add(new RequestLogEntry(new PropertySet("", new RowValues(false, columnMap, values, null)), true));
          }

        } catch (Exception ex) {
          connection.log(ExceptionText.format(ex), 1, "SQL ", "Transc");
        }
      }
    }

    // The list is empty when the table is a system table or when both lookups fail or find
    // nothing.
    return rows;
  }
}
