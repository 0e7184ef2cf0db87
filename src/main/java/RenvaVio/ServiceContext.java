/*
 * Declares what an action needs from its host: reading inputs and properties, filling and emitting
 * output rows, selecting tables, and running named functions, procedures, queries and nested
 * actions.
 */
package RenvaVio;

/**
 * Link between an InsightAction and its host. SysTableQuery fills the current output item with
 * setValue and setObject, then calls pushItem to emit it as a row.
 */
public interface ServiceContext {
        
    ResultRow getInputItem();
        
    /**
     * SysTableQuery takes this row once, switches it to column mapping and reuses it for every
     * data row it pushes.
     */
    ResultRow getOutputItem();
        
    ResultRow getInfoItem();
        
    int getValueCount(String propName)
        throws ServiceException;
        
    /**
     * SysTableQuery reads its schema and table inputs through this method.
     */
    String getValue(String propName)
        throws ServiceException;
        
    String getValueAt(String propName, int index)
        throws ServiceException;
        
    void setValue(String propName, String value)
        throws ServiceException;
        
    void setValueAt(String propName, String value, int index)
        throws ServiceException;
        
    void selectTable(String tableName)
        throws ServiceException;
        
    ResultRow newItem();
        
    /**
     * SysTableQuery calls this after filling each item: once per column description and once per
     * data row.
     */
    void pushItem()
        throws ServiceException;
        
    void selectTableOrdered(String tableName, String orderBy)
        throws ServiceException;
        
    String resolveField(String fieldIdentifier)
        throws ServiceException;

    void callFunction(String functionIdentifier)
        throws ServiceException;
        
    /**
     * In the invoke, call and runOperation families, each overload adds one argument to the one
     * before it.
     */
    void invoke(String curName, ResultRow cur)
        throws ServiceException;
        
    void invokeWithContext(String curName, ResultRow cur,
        StatementVisitor context)
        throws ServiceException;
        
    void invokeWithInputs(String curName, ResultRow cur,
        StatementVisitor context,
        ResultRow inputs)
        throws ServiceException;
        
    void invokeWithInputsAndOutputs(String curName, ResultRow cur,
        StatementVisitor context,
        ResultRow inputs,
        ResultRow outputs)
        throws ServiceException;

    void callProcedure(String functionIdentifier)
        throws ServiceException;
    
    void call(String curName, ResultRow cur)
        throws ServiceException;

    void callWithContext(String curName, ResultRow cur,
        StatementVisitor context)
        throws ServiceException;
        
    void callWithParameters(String curName, ResultRow cur,
        StatementVisitor context,
        ResultRow parameters)
        throws ServiceException;
        
    void callWithParametersAndResults(String curName, ResultRow cur,
        StatementVisitor context,
        ResultRow parameters,
        ResultRow returnValues)
        throws ServiceException;
        
    /**
     * queryWithResult adds a procResult row, and queryOperationWithDocuments adds a documents row,
     * to their shorter forms.
     */
    ResultRow[] query(String curName,
        ResultRow cur)
        throws ServiceException;
        
    ResultRow[] queryWithResult(String curName,
        ResultRow cur,
        ResultRow procResult)
        throws ServiceException;
        
    Object getProperty(String propName);
        
    void runOperation(InsightAction op)
        throws ServiceException;
        
    void runOperationWithConditions(InsightAction op,
        ResultRow conditions)
        throws ServiceException;
        
    void runOperationWithInformation(InsightAction op,
        ResultRow conditions,
        StatementVisitor information)
        throws ServiceException;
        
    void runOperationWithDocuments(InsightAction op,
        ResultRow conditions,
        StatementVisitor information,
        ResultRow documents)
        throws ServiceException;
        
    ResultRow[] queryOperation(InsightAction op,
        ResultRow conditions)
        throws ServiceException;
        
    ResultRow[] queryOperationWithDocuments(InsightAction op,
        ResultRow conditions,
        ResultRow documents)
        throws ServiceException;
        
    /**
     * SysTableQuery fetches its connection with getObject("connection") and casts the result, so
     * the stored object's type matters to that caller.
     */
    Object getObject(String propName)
        throws ServiceException;
        
    void setObject(String propName, Object obj)
        throws ServiceException;
        
    /**
     * Both reader forms take a row of filters and hand back a Cursor, the type SysTableQuery
     * advances with next and then closes.
     */
    Cursor openOperationReader(InsightAction sortdef,
        ResultRow filters)
        throws ServiceException;
        
    Cursor openReader(String curName,
        ResultRow filters)
        throws ServiceException;
}
