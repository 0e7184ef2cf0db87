/*
 * Answers JDBC metadata questions for one FacebookConnection. Fixed answers come straight from
 * constants or from FacebookDriverInfo and FacebookDriver.versionPart. Each listing method hands
 * list a SELECT on a system table, its ? values and a row mapper. list runs the query through the
 * connection's own prepareStatement, copies every row into memory, closes the statement and
 * returns a result set over the copy. Listings with no system table behind them throw the
 * connection's shared unsupported exception. No state is kept besides the connection, so calls may
 * come in any order.
 */
package RenvaVio;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the driver and its data source for JDBC hosts: product and driver names and versions
 * from FacebookDriverInfo. A capability the driver does not claim is answered false (or 0, "no
 * limit"). The tables, their columns and their primary keys are read from the system tables
 * sys_tables, sys_columns and sys_keycolumns, the catalogs from sys_catalogs, in the result columns
 * JDBC defines; the other listings are not supported.
 */
class FacebookDatabaseMetaData implements DatabaseMetaData {
  /**
   * The connection whose prepareStatement runs every listing query, and which getConnection and
   * getURL hand back.
   */
  private final FacebookConnection connection;

  FacebookDatabaseMetaData(FacebookConnection connection) {
    this.connection = connection;
  }

  /**
   * Every unsupported listing throws the exception FacebookConnection.unsupported builds, so they
   * all fail the same way.
   */
  private static SQLFeatureNotSupportedException unsupported() {
    return FacebookConnection.unsupported();
  }

  /** A row of a listing, built from the current row of a system table. */
  private interface RowMapper {
    /**
     * Called once per row while the system table's result set is still open. It must read all it
     * needs from the current row and return the values in the listing's column order.
     */
    Object[] map(ResultSet row) throws SQLException;
  }

  /**
   * The rows of a SELECT on a system table, mapped to a listing's columns ("NAME", or "NAME:type"
   * for a java.sql.Types code other than VARCHAR). A null value of a ? parameter, a JDBC pattern
   * left out, becomes %, which matches all.
   */
  private ResultSet list(String columns, String sql, Object[] values, RowMapper mapper) throws SQLException {
    // Rows are copied into this list so that the returned listing does not depend on the
    // statement, which the try block closes before the method returns.
    List<Object[]> rows = new ArrayList<Object[]>();
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        // Parameters count from 1, so values[0] goes to ?1. A null becomes %, which LIKE matches
        // against anything: getTables(null, null, "T%", null) binds %, % and T%.
        statement.setObject(i + 1, values[i] == null ? "%" : values[i]);
      }
      // Reading ends when next returns false; a query with no rows gives an empty listing, not an
      // error.
      ResultSet rs = statement.executeQuery();
      while (rs.next()) {
        rows.add(mapper.map(rs));
      }
    }
    // Each entry of the column spec is split on ':'. For example, "KEY_SEQ:5" gives the name
    // KEY_SEQ and type 5, which is java.sql.Types.SMALLINT, while "TABLE_NAME" has no type and
    // falls back to VARCHAR. The spec must hold no spaces, as they would stay in the names.
    String[] names = columns.split(",");
    ColumnInfo[] info = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      String[] nameType = names[i].split(":");
      int type = nameType.length > 1 ? Integer.parseInt(nameType[1]) : Types.VARCHAR;
      // The width is 255 for VARCHAR columns and 10 for every other type, whatever the data really
      // holds.
      info[i] = new ColumnInfo(nameType[0], type, type == Types.VARCHAR ? 255 : 10);
    }
    // The column count comes from the spec, so each mapper must return exactly that many values,
    // in the same order.
    return new FacebookResultSet(null, new ListCursor(info, rows));
  }

  /**
   * The product and the driver report the same version string and numbers, all taken from
   * FacebookDriverInfo's Version.
   */
  @Override public String getDatabaseProductName() { return FacebookDriverInfo.DATASOURCE_NAME; }
  @Override public String getDatabaseProductVersion() { return FacebookDriverInfo.getProductInfo("Version"); }
  @Override public int getDatabaseMajorVersion() { return FacebookDriver.versionPart(0); }
  @Override public int getDatabaseMinorVersion() { return FacebookDriver.versionPart(1); }
  @Override public String getDriverName() { return FacebookDriverInfo.getProductInfo("Product"); }
  @Override public String getDriverVersion() { return FacebookDriverInfo.getProductInfo("Version"); }
  @Override public int getDriverMajorVersion() { return FacebookDriver.versionPart(0); }
  @Override public int getDriverMinorVersion() { return FacebookDriver.versionPart(1); }
  /**
   * The driver claims JDBC 4.2.
   */
  @Override public int getJDBCMajorVersion() { return 4; }
  @Override public int getJDBCMinorVersion() { return 2; }
  @Override public String getURL() { return connection.getURL(); }
  @Override public String getUserName() { return null; }
  @Override public Connection getConnection() { return connection; }
  @Override public boolean isReadOnly() { return false; }
  /** Identifiers are quoted in square brackets, [name], as sys_sqlinfo's IDENTIFIER_QUOTE_OPEN_CHAR says. */
  @Override public String getIdentifierQuoteString() { return "["; }
  /**
   * Empty strings mean that no extra keywords or functions are listed and that no search-string
   * escape exists, so a pattern's _ and % can't be matched literally.
   */
  @Override public String getSQLKeywords() { return ""; }
  @Override public String getNumericFunctions() { return ""; }
  @Override public String getStringFunctions() { return ""; }
  @Override public String getSystemFunctions() { return ""; }
  @Override public String getTimeDateFunctions() { return ""; }
  @Override public String getSearchStringEscape() { return ""; }
  @Override public String getExtraNameCharacters() { return ""; }
  /**
   * These are the terms a tool shows its users. The catalog comes first in a qualified name and is
   * joined with '.', as in catalog.schema.table.
   */
  @Override public String getSchemaTerm() { return "schema"; }
  @Override public String getProcedureTerm() { return "procedure"; }
  @Override public String getCatalogTerm() { return "catalog"; }
  @Override public String getCatalogSeparator() { return "."; }
  @Override public boolean isCatalogAtStart() { return true; }
  /**
   * Only TRANSACTION_NONE is reported or accepted; every other isolation level answers false.
   */
  @Override public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
  @Override public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
  /**
   * Only forward-only, read-only result sets that close at commit are claimed; any other type,
   * concurrency or holdability answers false.
   */
  @Override public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }
  @Override public boolean supportsResultSetConcurrency(int type, int concurrency) { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
  @Override public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  @Override public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  /**
   * SQLSTATE codes are declared to follow the SQL standard convention rather than X/Open.
   */
  @Override public int getSQLStateType() { return sqlStateSQL; }
  @Override public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }

  /**
   * Only the metadata object itself can be unwrapped; asking for any interface it does not
   * implement throws instead of returning null.
   */
  @Override public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
  }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

  /**
   * From here on, every capability question answers false, so a tool sees the driver as supporting
   * none of these features.
   */
  @Override public boolean allProceduresAreCallable() { return false; }
  @Override public boolean allTablesAreSelectable() { return false; }
  @Override public boolean nullsAreSortedHigh() { return false; }
  @Override public boolean nullsAreSortedLow() { return false; }
  @Override public boolean nullsAreSortedAtStart() { return false; }
  @Override public boolean nullsAreSortedAtEnd() { return false; }
  @Override public boolean usesLocalFiles() { return false; }
  @Override public boolean usesLocalFilePerTable() { return false; }
  @Override public boolean supportsMixedCaseIdentifiers() { return false; }
  @Override public boolean storesUpperCaseIdentifiers() { return false; }
  @Override public boolean storesLowerCaseIdentifiers() { return false; }
  @Override public boolean storesMixedCaseIdentifiers() { return false; }
  @Override public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesUpperCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesLowerCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesMixedCaseQuotedIdentifiers() { return false; }
  @Override public boolean supportsAlterTableWithAddColumn() { return false; }
  @Override public boolean supportsAlterTableWithDropColumn() { return false; }
  @Override public boolean supportsColumnAliasing() { return false; }
  @Override public boolean nullPlusNonNullIsNull() { return false; }
  @Override public boolean supportsConvert() { return false; }
  @Override public boolean supportsConvert(int a, int b) { return false; }
  @Override public boolean supportsTableCorrelationNames() { return false; }
  @Override public boolean supportsDifferentTableCorrelationNames() { return false; }
  @Override public boolean supportsExpressionsInOrderBy() { return false; }
  @Override public boolean supportsOrderByUnrelated() { return false; }
  @Override public boolean supportsGroupBy() { return false; }
  @Override public boolean supportsGroupByUnrelated() { return false; }
  @Override public boolean supportsGroupByBeyondSelect() { return false; }
  @Override public boolean supportsLikeEscapeClause() { return false; }
  @Override public boolean supportsMultipleResultSets() { return false; }
  @Override public boolean supportsMultipleTransactions() { return false; }
  @Override public boolean supportsNonNullableColumns() { return false; }
  @Override public boolean supportsMinimumSQLGrammar() { return false; }
  @Override public boolean supportsCoreSQLGrammar() { return false; }
  @Override public boolean supportsExtendedSQLGrammar() { return false; }
  @Override public boolean supportsANSI92EntryLevelSQL() { return false; }
  @Override public boolean supportsANSI92IntermediateSQL() { return false; }
  @Override public boolean supportsANSI92FullSQL() { return false; }
  @Override public boolean supportsIntegrityEnhancementFacility() { return false; }
  @Override public boolean supportsOuterJoins() { return false; }
  @Override public boolean supportsFullOuterJoins() { return false; }
  @Override public boolean supportsLimitedOuterJoins() { return false; }
  @Override public boolean supportsSchemasInDataManipulation() { return false; }
  @Override public boolean supportsSchemasInProcedureCalls() { return false; }
  @Override public boolean supportsSchemasInTableDefinitions() { return false; }
  @Override public boolean supportsSchemasInIndexDefinitions() { return false; }
  @Override public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
  @Override public boolean supportsCatalogsInDataManipulation() { return false; }
  @Override public boolean supportsCatalogsInProcedureCalls() { return false; }
  @Override public boolean supportsCatalogsInTableDefinitions() { return false; }
  @Override public boolean supportsCatalogsInIndexDefinitions() { return false; }
  @Override public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
  @Override public boolean supportsPositionedDelete() { return false; }
  @Override public boolean supportsPositionedUpdate() { return false; }
  @Override public boolean supportsSelectForUpdate() { return false; }
  @Override public boolean supportsStoredProcedures() { return false; }
  @Override public boolean supportsSubqueriesInComparisons() { return false; }
  @Override public boolean supportsSubqueriesInExists() { return false; }
  @Override public boolean supportsSubqueriesInIns() { return false; }
  @Override public boolean supportsSubqueriesInQuantifieds() { return false; }
  @Override public boolean supportsCorrelatedSubqueries() { return false; }
  @Override public boolean supportsUnion() { return false; }
  @Override public boolean supportsUnionAll() { return false; }
  @Override public boolean supportsOpenCursorsAcrossCommit() { return false; }
  @Override public boolean supportsOpenCursorsAcrossRollback() { return false; }
  @Override public boolean supportsOpenStatementsAcrossCommit() { return false; }
  @Override public boolean supportsOpenStatementsAcrossRollback() { return false; }
  /**
   * A maximum of 0 means, in JDBC terms, that there is no limit or that it is unknown.
   */
  @Override public int getMaxBinaryLiteralLength() { return 0; }
  @Override public int getMaxCharLiteralLength() { return 0; }
  @Override public int getMaxColumnNameLength() { return 0; }
  @Override public int getMaxColumnsInGroupBy() { return 0; }
  @Override public int getMaxColumnsInIndex() { return 0; }
  @Override public int getMaxColumnsInOrderBy() { return 0; }
  @Override public int getMaxColumnsInSelect() { return 0; }
  @Override public int getMaxColumnsInTable() { return 0; }
  @Override public int getMaxConnections() { return 0; }
  @Override public int getMaxCursorNameLength() { return 0; }
  @Override public int getMaxIndexLength() { return 0; }
  @Override public int getMaxSchemaNameLength() { return 0; }
  @Override public int getMaxProcedureNameLength() { return 0; }
  @Override public int getMaxCatalogNameLength() { return 0; }
  @Override public int getMaxRowSize() { return 0; }
  @Override public boolean doesMaxRowSizeIncludeBlobs() { return false; }
  @Override public int getMaxStatementLength() { return 0; }
  @Override public int getMaxStatements() { return 0; }
  @Override public int getMaxTableNameLength() { return 0; }
  @Override public int getMaxTablesInSelect() { return 0; }
  @Override public int getMaxUserNameLength() { return 0; }
  /**
   * Transactions are not claimed, which agrees with the TRANSACTION_NONE isolation above.
   */
  @Override public boolean supportsTransactions() { return false; }
  @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
  @Override public boolean supportsDataManipulationTransactionsOnly() { return false; }
  @Override public boolean dataDefinitionCausesTransactionCommit() { return false; }
  @Override public boolean dataDefinitionIgnoredInTransactions() { return false; }
  /**
   * Procedure listings throw SQLFeatureNotSupportedException rather than returning empty result
   * sets.
   */
  @Override public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  /** The tables of sys_tables whose names match the patterns, of the types asked (null: all), by type, catalog, schema and name. */
  @Override public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
    // The three name filters always use LIKE, so a null argument, bound as %, places no limit on
    // that name.
    StringBuilder sql = new StringBuilder("SELECT * FROM sys_tables WHERE CatalogName LIKE ? AND SchemaName LIKE ? AND TableName LIKE ?");
    // One ? follows the three name patterns for each requested type. A null or empty types array
    // adds none, so every type is listed.
    Object[] values = new Object[3 + (types == null ? 0 : types.length)];
    values[0] = catalog;
    values[1] = schemaPattern;
    values[2] = tablePattern;
    for (int i = 3; i < values.length; i++) {
      // Builds the IN list in place. With types {"TABLE","VIEW"}, values has length 5: i=3 appends
      // " AND TableType IN (?" and i=4 appends ", ?" and then ")". A single type gets both the
      // opening and the ")" at i=3, which gives IN (?).
      sql.append(i == 3 ? " AND TableType IN (?" : ", ?").append(i == values.length - 1 ? ")" : "");
      // values[i] lines up with its ?: types[0] goes to ?4, after the three name patterns.
      values[i] = types[i - 3];
    }
    // Rows are sorted by type first, then by catalog, schema and name. Of the ten JDBC columns
    // only the first five are filled, REMARKS from Description; the type and self-reference
    // columns stay null.
    return list("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION",
        sql + " ORDER BY TableType, CatalogName, SchemaName, TableName", values, row -> new Object[] {
            row.getString("CatalogName"), row.getString("SchemaName"), row.getString("TableName"), row.getString("TableType"),
            row.getString("Description"), null, null, null, null, null });
  }
  /**
   * The null catalog and schema become %, so every schema is listed.
   */
  @Override public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
  /** The catalogs of sys_catalogs. */
  @Override public ResultSet getCatalogs() throws SQLException {
    // No parameters are bound. The single column is read by position, because the SELECT names
    // only CatalogName.
    return list("TABLE_CAT", "SELECT CatalogName FROM sys_catalogs ORDER BY CatalogName", new Object[0], row -> new Object[] { row.getString(1) });
  }
  /** The table types of sys_tables. */
  @Override public ResultSet getTableTypes() throws SQLException {
    // GROUP BY makes each type appear once, however many tables share it.
    return list("TABLE_TYPE", "SELECT TableType FROM sys_tables GROUP BY TableType ORDER BY TableType", new Object[0],
        row -> new Object[] { row.getString(1) });
  }
  /** The columns of sys_columns whose table and column names match the patterns, by catalog, schema, table and position. */
  @Override public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
    // In this spec, 4 is Types.INTEGER and 5 is Types.SMALLINT; every other column is VARCHAR.
    // Rows are ordered by catalog, schema, table and then position.
    return list("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:4,TYPE_NAME,COLUMN_SIZE:4,BUFFER_LENGTH:4,DECIMAL_DIGITS:4,"
        + "NUM_PREC_RADIX:4,NULLABLE:4,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,CHAR_OCTET_LENGTH:4,ORDINAL_POSITION:4,"
        + "IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:5,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN",
        "SELECT * FROM sys_columns WHERE CatalogName LIKE ? AND SchemaName LIKE ? AND TableName LIKE ? AND ColumnName LIKE ?"
            + " ORDER BY CatalogName, SchemaName, TableName, Ordinal",
        new Object[] { catalog, schemaPattern, tablePattern, columnPattern }, row -> {
          // Read once and used for both NULLABLE (a DatabaseMetaData constant) and IS_NULLABLE
          // (YES or NO), so the two always agree.
          boolean nullable = row.getBoolean("IsNullable");
          // DataType is passed through as the java.sql.Types code. It also decides
          // CHAR_OCTET_LENGTH, which is set from ColumnSize only for VARCHAR columns and is null
          // otherwise.
          int type = row.getInt("DataType");
          // getInt turns an SQL NULL into 0, so a missing ColumnSize or NumericScale shows as 0.
          // ORDINAL_POSITION is Ordinal plus 1, so an Ordinal of 0 gives position 1.
          // NUM_PREC_RADIX is always 10 and IS_GENERATEDCOLUMN is always NO.
          return new Object[] { row.getString("CatalogName"), row.getString("SchemaName"), row.getString("TableName"),
              row.getString("ColumnName"), type, row.getString("DataTypeName"), row.getInt("ColumnSize"), null,
              row.getInt("NumericScale"), 10, nullable ? columnNullable : columnNoNulls, row.getString("Description"), null,
              null, null, type == Types.VARCHAR ? row.getInt("ColumnSize") : null, row.getInt("Ordinal") + 1,
              nullable ? "YES" : "NO", null, null, null, null, row.getBoolean("IsAutoIncrement") ? "YES" : "NO", "NO" };
        });
  }
  /**
   * Privilege, row-identifier and version-column listings are not supported.
   */
  @Override public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  @Override public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw unsupported(); }
  @Override public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw unsupported(); }
  /** The key columns of a table from sys_keycolumns, in the order the script declares them; KEY_SEQ numbers them from 1 in that order. */
  @Override public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    // A one-element array serves as a counter the lambda can change, since a captured local must
    // be effectively final. Each call starts a fresh count at 0.
    int[] sequence = new int[1];
    // The table name is matched with = rather than LIKE, so it is taken literally. Only rows whose
    // IsKey is the string 'true' count as key columns.
    return list("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:5,PK_NAME",
        "SELECT * FROM sys_keycolumns WHERE CatalogName LIKE ? AND SchemaName LIKE ? AND TableName = ? AND IsKey = 'true'",
        new Object[] { catalog, schema, table }, row -> new Object[] { row.getString("CatalogName"), row.getString("SchemaName"),
            row.getString("TableName"), row.getString("ColumnName"), (short) ++sequence[0], row.getString("PrimaryKeyName") });
  }
  /**
   * Foreign-key, type-info and index listings are not supported.
   */
  @Override public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw unsupported(); }
  @Override public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
  @Override public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { throw unsupported(); }
  /**
   * Change visibility and change detection answer false for every result set type.
   */
  @Override public boolean ownUpdatesAreVisible(int a) { return false; }
  @Override public boolean ownDeletesAreVisible(int a) { return false; }
  @Override public boolean ownInsertsAreVisible(int a) { return false; }
  @Override public boolean othersUpdatesAreVisible(int a) { return false; }
  @Override public boolean othersDeletesAreVisible(int a) { return false; }
  @Override public boolean othersInsertsAreVisible(int a) { return false; }
  @Override public boolean updatesAreDetected(int a) { return false; }
  @Override public boolean deletesAreDetected(int a) { return false; }
  @Override public boolean insertsAreDetected(int a) { return false; }
  /**
   * Batches are not claimed, and FacebookPreparedStatement.addBatch throws.
   */
  @Override public boolean supportsBatchUpdates() { return false; }
  /**
   * User-defined types, type hierarchies and attributes are not supported.
   */
  @Override public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw unsupported(); }
  @Override public boolean supportsSavepoints() { return false; }
  @Override public boolean supportsNamedParameters() { return false; }
  @Override public boolean supportsMultipleOpenResults() { return false; }
  @Override public boolean supportsGetGeneratedKeys() { return false; }
  @Override public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  @Override public boolean locatorsUpdateCopy() { return false; }
  @Override public boolean supportsStatementPooling() { return false; }
  /** The schemas of the tables of sys_tables whose catalog and schema names match the patterns. */
  @Override public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    // GROUP BY gives each catalog and schema pair once. SchemaName is selected first so that it
    // fills TABLE_SCHEM, the first listing column, through row.getString(1).
    return list("TABLE_SCHEM,TABLE_CATALOG", "SELECT SchemaName, CatalogName FROM sys_tables WHERE CatalogName LIKE ? AND SchemaName LIKE ?"
        + " GROUP BY CatalogName, SchemaName ORDER BY CatalogName, SchemaName", new Object[] { catalog, schemaPattern },
        row -> new Object[] { row.getString(1), row.getString(2) });
  }
  @Override public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
  @Override public boolean autoCommitFailureClosesAllResultSets() { return false; }
  /**
   * Client info properties, functions and pseudo-columns are not supported.
   */
  @Override public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
  @Override public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw unsupported(); }
  @Override public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  @Override public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  @Override public boolean generatedKeyAlwaysReturned() { return false; }
}
