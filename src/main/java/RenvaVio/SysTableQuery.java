package RenvaVio;

import java.util.HashMap;
import java.util.Vector;

/**
 * Selects every column of schema.table. Emits one metadata row per column, then one row per
 * record.
 */
final class SysTableQuery implements ServiceOperation {
    
    public static final String SCHEMA_PARAM = "schema";
    public static final String TABLE_PARAM = "table";
    
    @Override
    public String getDescriptor() {
        // Both inputs are declared required. The output is "*" because the columns depend on the
        // table chosen.
        return "<rsb:info title=\"DaemonSysOperation\" desc=\"Execute a system table query.\">\r\n" +
               "  <input name=\"" + SCHEMA_PARAM +
               "\"       desc=\"The schema name of system table.\" required=\"True\"/>\r\n" +
               "  <input name=\"" + TABLE_PARAM +
               "\"       desc=\"The name of system table.\" required=\"True\"/>\r\n" +
               "  <output name=\"*\"      \r\n" +
               "</rsb:info>";
    }
    
    @Override
    public void executeQuery(ServiceContext context)
        throws ServiceException {
        
        String schema = context.getValue(SCHEMA_PARAM);
        String table = context.getValue(TABLE_PARAM);
        
        ConnectionWrapper conn = (ConnectionWrapper) context.getObject(
            "connection");
        DbConnection dbConn = conn.getConnection();
        
        // Builds the equivalent of SELECT * from schema.table with no catalog.
        SelectStatement query = new SelectStatement(null);
        ColumnList columns = new ColumnList();
        columns.add(new AllColumns());
        query.setColumns(columns);
        query.setFrom(new TableReference((String) null, schema, table));
        
        // Any failure, including one while closing, is rethrown as ServiceException with the
        // original cause.
        try {
            DbStatement stmt = null;
            RowReader rstReader = null;
            try {
                stmt = dbConn.prepareStatement(
                    new StatementRequest(new ParsedQuery(query.toString(), query,
                        QueryType.SELECT), 1));
                rstReader = dbConn.executeStatement(stmt, null, 0);
                writeColumnMetadata(context, rstReader);
            } finally {
                // The reader is closed before the statement. Either may be null if preparing or
                // executing failed.
                if (rstReader != null) {
                    rstReader.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
        } catch (Exception e) {
            throw new ServiceException(null,
                ExceptionText.getMessage(e), e);
        }
    }
    
    public static void writeColumnMetadata(ServiceContext context,
        RowReader rstReader)
            throws Exception {
        HashMap rstColumnMapFields = new HashMap();
        
        ColumnInfo[] fields = rstReader.getColumns();
        
        for (int i = 0; i < fields.length; i++) {
            ColumnInfo column = fields[i];
            
            String typeName = column.getColumnName();
            if (PlatformUtils.isBlank(typeName)) {
                typeName = column.getBaseColumnName();
            }
            
            context.setValue("Ordinal", i + "");
            context.setValue("@isschema", "true");
            context.setValue("IsKey", column.isKey() ? "true" : "false");
            context.setValue("NumericScale", column.getScale() + "");
            context.setObject("NumericPrecision", column.getPrecision() + "");
            context.setValue("ColumnSize", column.getColumnSize() + "");
            context.setValue("SystemDataType",
                ColumnSizes.getTypeName(column.getDataType()));
            context.setValue("Description", column.getDescription());
            context.setValue("IsAutoIncrement",
                column.isAutoIncrement() ? "true" : "false");
            context.setValue("BaseCatalogName", column.getBaseCatalogName());
            context.setValue("BaseSchemaName", column.getBaseSchemaName());
            context.setValue("BaseTableName", column.getBaseTableName());
            context.setValue("TableName", column.getTableName());
            context.setValue("BaseColumnName", column.getBaseColumnName());
            context.setValue("ColumnName", typeName);
            
            context.pushItem();
            
            // Keyed by lower-cased column name. With duplicate names, the later ordinal wins.
            rstColumnMapFields.put(typeName.toLowerCase(), i);
        }
        
        DataItem curRow = context.getOutputItem();
        curRow.setColumnMapping(true);
        
        while (rstReader.next()) {
            // A fresh Vector per row, so rows already pushed do not share a list.
            Vector fieldValues = new Vector();
            for (int i = 0; i < fields.length; i++) {
                // Each value is cast to String, so the reader must return strings for this
                // request.
                fieldValues.add((String) rstReader.getValue(i,
                    12));
            }
            
            curRow.setColumnMap(rstColumnMapFields);
            curRow.setValues(fieldValues);
            context.pushItem();
        }
    }
}
