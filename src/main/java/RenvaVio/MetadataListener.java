package RenvaVio;

/**
 * Every method is abstract, so each implementation must define all of these callbacks.
 */
public interface MetadataListener extends java.util.EventListener {

  public void onStart();
  public void onEnd();
  public void onType(int rowNumber);
  public void onFlag(int rowNumber, String column, String flag, boolean value);
  /**
   * length is passed separately from the values and nullFlags arrays.
   */
  public void onBinaryRow(int rowNumber, String column, String flag, long length, int type, byte[] values, boolean[] nullFlags);
  public void onTableRow(int rowNumber, String type, String name, String column, String queryText, String[] primaryKeys, String sql,
      long recordCount, boolean[] indexFlags);

  /**
   * Called when catalog metadata has been received.
   * @param code Status code of the operation performed.
   * @param catalog Name of the catalog that was retrieved.
   * @param description Description of the error if one occurred.
   */
  public void onCatalog(String catalog, int code, String description);

  /**
   * Called when schema metadata has been received.
   * @param code Status code of the operation performed.
   * @param name Name of the schema that was retrieved.
   */
  public void onSchema(int code, String name);

  /**
   * Called when table metadata has been received.
   * @param code Status code of the operation performed.
   * @param name Name of the table that was retrieved.
   */
  public void onTable(int code, String name);

  /**
   * Called when column metadata has been received.
   * @param code Status code of the operation performed.
   * @param name Name of the column that was retrieved.
   */
  public void onColumn(int code, String name);

  /**
   * Called when key metadata has been received.
   * @param code Status code of the operation performed.
   * @param name Name of the key that was retrieved.
   */
  public void onKey(int code, String name);

  /**
   * Called when index metadata has been received.
   * @param catalog Name of the catalog.
   * @param schema Name of the schema.
   * @param table Name of the table to retrieve indexes for.
   * @param type Type of the index.
   * @param name Name of the index.
   */
  public void onIndex(String catalog, String schema, String table, int type, String name);

  /**
   * Called when procedure metadata has been received.
   * @param procedureCatalog Name of the catalog or empty string.
   * @param procedureSchema Name of the schema or empty string.
   * @param columnCatalog Flags for the procedure metadata.
   */
  public void onProcedures(String procedureCatalog, String procedureSchema, boolean[] columnCatalog);

  /**
   * Called when procedure column metadata has been received.
   * @param procedureCatalog Name of the catalog.
   * @param procedureSchema Name of the schema.
   * @param procedureName Name of the procedure to retrieve columns for.
   * @param procedureColumn Name of the procedure column.
   * @param columnFlags Flags for the procedure metadata.
   */
  public void onProcedureColumns(String procedureCatalog, String procedureSchema,
      String procedureName, String procedureColumn, boolean[] columnFlags);

  /**
   * Called when table details have been retrieved.
   */
  public void onTableDetails(String securityISOLevel, String description,
      String access, String tableName, int tableType, String remarks,
      String sourceQuery, String queryAlias, String tableData,
      String columnFlags);
}
