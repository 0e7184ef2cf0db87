/*
 * Builds the rows of sys_tables from the table scripts that the connection's resource manager
 * lists, one row per script in that order. Each script's metadata supplies the table name and the
 * description.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_tables: one row per table script of the connection (those of the Location folder, then the
 * bundled ones), named by the title of its rsb:info. The sys_ scripts are system tables.
 */
class SysTables extends SystemTable {
  public static final int CATALOG_NAME_COLUMN = 0;
  public static final int SCHEMA_NAME_COLUMN = 1;
  public static final int TABLE_NAME_COLUMN = 2;
  public static final int TABLE_TYPE_COLUMN = 3;
  public static final int DESCRIPTION_COLUMN = 4;

  public SysTables() {
    super("sys_tables");
    ownColumnCount = 5;
    columns = new ColumnInfo[ownColumnCount];
    columns[CATALOG_NAME_COLUMN] = createColumn(CATALOG_NAME_COLUMN, "CatalogName", 255);
    columns[SCHEMA_NAME_COLUMN] = createColumn(SCHEMA_NAME_COLUMN, "SchemaName", 255);
    columns[TABLE_NAME_COLUMN] = createColumn(TABLE_NAME_COLUMN, "TableName", 512);
    columns[TABLE_TYPE_COLUMN] = createColumn(TABLE_TYPE_COLUMN, "TableType", 255);
    columns[DESCRIPTION_COLUMN] = createColumn(DESCRIPTION_COLUMN, "Description", 2000);
    initialize();
  }

  @Override
  public List<ResultRow> getRows(SourceNode source, SelectStatement statement, QueryContext context) throws Exception {
    ConnectionProperties3 connection = ((ProviderSource)source).getConnection();
    ResourceManager scripts = connection.getResourceManager();
    List<ResultRow> rows = new ArrayList<ResultRow>();
    for (String name : scripts.getTableNames()) {
      // The script's metadata rows; the first one, if there is one, supplies the description.
      List<ResultRow> info = scripts.getMetadata(name);
      // The row is named by the title that getTitle finds in that metadata, with the script name
      // passed along to it.
      String table = ResourceManager.getTitle(info, name);
      Vector<String> values = new Vector<String>();
      values.setSize(columns.length);
      // Every row gets the connection's default catalog and schema.
      values.set(CATALOG_NAME_COLUMN, connection.getDefaultCatalog());
      values.set(SCHEMA_NAME_COLUMN, connection.getDefaultSchema());
      values.set(TABLE_NAME_COLUMN, table);
      // The type is decided by the computed title, not the script name.
      values.set(TABLE_TYPE_COLUMN, SystemTables.isSystemTable(table) ? "SYSTEM TABLE" : "TABLE");
      // A script with no metadata gets a null description.
      values.set(DESCRIPTION_COLUMN, info.isEmpty() ? null : info.get(0).getValue("description"));
      rows.add(new RequestLogEntry(new PropertySet("", new RowValues(false, columnMap, values, null)), true));
    }
    return rows;
  }
}
