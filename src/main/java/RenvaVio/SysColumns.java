/*
 * Builds the rows of sys_columns from the column list that the connection reports, one row per
 * column. The index constants give each field's place in the row's value vector. Rows come in the
 * order the connection returns the columns, and the ordinal is counted from that order as they go
 * by.
 */
package RenvaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_columns: one row per column of each table script, as its rsb:info declares it. Ordinal counts
 * the columns of a table from 0.
 */
class SysColumns extends SystemTable {
  public static final int CATALOG_NAME_COLUMN = 0;
  public static final int SCHEMA_NAME_COLUMN = 1;
  public static final int TABLE_NAME_COLUMN = 2;
  public static final int COLUMN_NAME_COLUMN = 3;
  public static final int DATA_TYPE_NAME_COLUMN = 4;
  public static final int DATA_TYPE_COLUMN = 5;
  public static final int COLUMN_SIZE_COLUMN = 6;
  public static final int NUMERIC_SCALE_COLUMN = 7;
  public static final int IS_NULLABLE_COLUMN = 8;
  public static final int DESCRIPTION_COLUMN = 9;
  public static final int ORDINAL_COLUMN = 10;
  public static final int IS_AUTO_INCREMENT_COLUMN = 11;

  public SysColumns() {
    super("sys_columns");
    // Twelve own columns, placed at the indexes of the constants above; initialize then builds the
    // name-to-index map.
    ownColumnCount = 12;
    columns = new ColumnInfo[ownColumnCount];
    columns[CATALOG_NAME_COLUMN] = createColumn(CATALOG_NAME_COLUMN, "CatalogName", 255);
    columns[SCHEMA_NAME_COLUMN] = createColumn(SCHEMA_NAME_COLUMN, "SchemaName", 255);
    columns[TABLE_NAME_COLUMN] = createColumn(TABLE_NAME_COLUMN, "TableName", 512);
    columns[COLUMN_NAME_COLUMN] = createColumn(COLUMN_NAME_COLUMN, "ColumnName", 512);
    columns[DATA_TYPE_NAME_COLUMN] = createColumn(DATA_TYPE_NAME_COLUMN, "DataTypeName", 255);
    // Type code, size, scale and ordinal are integers; the other columns are text or true/false.
    columns[DATA_TYPE_COLUMN] = new ColumnInfo("DataType", Types.INTEGER, 10);
    columns[COLUMN_SIZE_COLUMN] = new ColumnInfo("ColumnSize", Types.INTEGER, 10);
    columns[NUMERIC_SCALE_COLUMN] = new ColumnInfo("NumericScale", Types.INTEGER, 10);
    columns[IS_NULLABLE_COLUMN] = createBooleanColumn(IS_NULLABLE_COLUMN, "IsNullable");
    columns[DESCRIPTION_COLUMN] = createColumn(DESCRIPTION_COLUMN, "Description", 2000);
    columns[ORDINAL_COLUMN] = new ColumnInfo("Ordinal", Types.INTEGER, 10);
    columns[IS_AUTO_INCREMENT_COLUMN] = createBooleanColumn(IS_AUTO_INCREMENT_COLUMN, "IsAutoIncrement");
    initialize();
  }

  @Override
  public List<ResultRow> getRows(SourceNode source, SelectStatement statement, QueryContext context) throws Exception {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    String table = null;
    int ordinal = 0;
    // The connection is asked for columns with no catalog, schema or table name given and with
    // default options.
    for (ColumnInfo column : ((ProviderSource)source).getConnection().getColumnInfos(null, null, null, new MetadataOptions())) {
      // The ordinal restarts at 0 whenever the table name differs from the previous column's, so
      // it depends on each table's columns arriving together: A(x, y) then B(z) give 0, 1, 0. The
      // first column always gets 0, because no name equals the initial null.
      ordinal = column.getTableName().equals(table) ? ordinal + 1 : 0;
      table = column.getTableName();
      Vector<Object> values = new Vector<Object>();
      // Sizing the vector first lets set place each value at its index in any order.
      values.setSize(columns.length);
      values.set(CATALOG_NAME_COLUMN, column.getBaseCatalogName());
      values.set(SCHEMA_NAME_COLUMN, column.getBaseSchemaName());
      values.set(TABLE_NAME_COLUMN, table);
      values.set(COLUMN_NAME_COLUMN, column.getColumnName());
      // DataTypeName is derived from the type code through ColumnSizes.
      values.set(DATA_TYPE_NAME_COLUMN, ColumnSizes.getTypeName(column.getDataType()));
      values.set(DATA_TYPE_COLUMN, column.getDataType());
      values.set(COLUMN_SIZE_COLUMN, column.getColumnSize());
      values.set(NUMERIC_SCALE_COLUMN, column.getScale());
      values.set(IS_NULLABLE_COLUMN, column.isNullable());
      values.set(DESCRIPTION_COLUMN, column.getDescription());
      values.set(ORDINAL_COLUMN, ordinal);
      values.set(IS_AUTO_INCREMENT_COLUMN, column.isAutoIncrement());
      // The row carries columnMap so that its values can be found by column name.
      rows.add(new RequestLogEntry(new PropertySet("", new RowValues(false, columnMap, values, null)), true));
    }
    return rows;
  }
}
