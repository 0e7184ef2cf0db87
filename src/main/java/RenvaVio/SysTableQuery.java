/*
 * Answers a system table query by running SELECT * against the given schema and table on the
 * action's connection and emitting the result as rows. Output goes through the same context in two
 * passes. First comes one schema item per column describing its metadata, then one data row per
 * record, mapped by lower-cased column name. The reader and statement are closed before any error
 * is rewrapped as a ServiceException.
 */
package RenvaVio;

import java.util.HashMap;
import java.util.Vector;

final class SysTableQuery implements InsightAction {
    
    public static final String SCHEMA_PARAM = "schema";
    public static final String TABLE_PARAM = "table";
    
    @Override
    public String getSpec() {
        // Declares schema and table as required inputs and a wildcard output, because the columns
        // depend on the table being queried.
        return "<rsb:info title=\"DaemonSysOperation\" desc=\"Execute a system table query.\">\r\n" +
               "  <input name=\"" + SCHEMA_PARAM +
               "\"       desc=\"The schema name of system table.\" required=\"True\"/>\r\n" +
               "  <input name=\"" + TABLE_PARAM +
               "\"       desc=\"The name of system table.\" required=\"True\"/>\r\n" +
               "  <output name=\"*\"/>\r\n" +
               "</rsb:info>";
    }
    
    @Override
    public void execute(ActionContext actionContext)
        throws ServiceException {
        ServiceContext context = (ServiceContext) actionContext;
        
        String schema = context.getValue(SCHEMA_PARAM);
        String table = context.getValue(TABLE_PARAM);
        
        FacebookConnection conn = (FacebookConnection) context.getObject(
            "connection");
        ConnectionProperties3 dbConn = conn.getSettings();
        
        SelectStatement query = new SelectQuery(null);
        ItemList<SelectItem> columns = new ItemList<SelectItem>();
        columns.add(new ColumnReference("*"));
        query.setColumns(columns);
        // The catalog is left null, so only the schema and table qualify the name.
        query.setFrom(new TableRef((String) null, schema, table));
        
        try {
            SqlCommand stmt = null;
            Cursor rstReader = null;
            try {
                // Both the SQL text and the parsed statement are passed, tagged as a SELECT.
                stmt = dbConn.prepareStatement(
                    new StatementRequest(new SqlScanner(query.toString(), query,
                        StatementKind.SELECT), 1));
                rstReader = dbConn.executeStatement(stmt, null, 0);
                writeColumnMetadata(context, rstReader);
            } finally {
                // The reader closes before the statement; each is null-checked because preparing
                // or executing may fail before it is assigned.
                if (rstReader != null) {
                    rstReader.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
        } catch (Exception e) {
            // Every failure, including a close error, reaches the caller as a ServiceException
            // carrying the original message and cause.
            throw new ServiceException(null,
                ExceptionText.getMessage(e), e);
        }
    }
    
    public static void writeColumnMetadata(ServiceContext context,
        Cursor rstReader)
            throws Exception {
        HashMap rstColumnMapFields = new HashMap();
        
        ColumnInfo[] fields = rstReader.getColumns();
        
        for (int i = 0; i < fields.length; i++) {
            ColumnInfo column = fields[i];
            
            // A blank column name falls back to the base column name, and that fallback is used
            // both for the ColumnName field and for the lookup map.
            String typeName = column.getColumnName();
            if (PlatformUtils.isBlank(typeName)) {
                typeName = column.getBaseColumnName();
            }
            
            context.setValue("Ordinal", i + "");
            // @isschema marks these items as column descriptions rather than data rows.
            context.setValue("@isschema", "true");
            context.setValue("IsKey", column.isKey() ? "true" : "false");
            context.setValue("NumericScale", column.getScale() + "");
            // Precision goes through setObject but is still a string, like the other fields.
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
            
            // Keys are lower-cased names mapped to ordinals: columns Id and Name give {id=0,
            // name=1}. If two names differ only in case, the later ordinal wins.
            rstColumnMapFields.put(typeName.toLowerCase(), i);
        }
        
        // One output row serves all data rows: column mapping is switched on once, and each record
        // replaces the row's values before it is pushed.
        ResultRow curRow = context.getOutputItem();
        curRow.setColumnMapping(true);
        
        while (rstReader.next()) {
            Vector fieldValues = new Vector();
            for (int i = 0; i < fields.length; i++) {
                // Values are read by ordinal and cast to String, so the vector holds one entry per
                // column in ordinal order.
                fieldValues.add((String) rstReader.getObject(i,
                    12));
            }
            
            // The same map is set on every row, so each value can be found by name through its
            // ordinal.
            curRow.setColumnMap(rstColumnMapFields);
            curRow.setValues(fieldValues);
            context.pushItem();
        }
    }
}
