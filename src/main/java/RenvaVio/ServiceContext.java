package RenvaVio;

/**
 * Link between a ServiceOperation and its host. SysTableQuery fills the current output item with
 * setValue and setObject, then calls pushItem to emit it as a row.
 */
public interface ServiceContext {
        
    DataItem getInputItem();
        
    DataItem getOutputItem();
        
    DataItem getInfoItem();
        
    int getValueCount(String propName)
        throws ServiceException;
        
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
        
    DataItem newItem();
        
    /**
     * SysTableQuery calls this once per column-metadata row and once per data row, after setting
     * that row's values.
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
     * The invoke, call, query and runOperation families take successively longer argument lists.
     * The shorter forms omit context, inputs or outputs.
     */
    void invoke(String curName, DataItem cur)
        throws ServiceException;
        
    void invokeWithContext(String curName, DataItem cur,
        ExecutionInfo context)
        throws ServiceException;
        
    void invokeWithInputs(String curName, DataItem cur,
        ExecutionInfo context,
        DataItem inputs)
        throws ServiceException;
        
    void invokeWithInputsAndOutputs(String curName, DataItem cur,
        ExecutionInfo context,
        DataItem inputs,
        DataItem outputs)
        throws ServiceException;

    void callProcedure(String functionIdentifier)
        throws ServiceException;
    
    void call(String curName, DataItem cur)
        throws ServiceException;

    void callWithContext(String curName, DataItem cur,
        ExecutionInfo context)
        throws ServiceException;
        
    void callWithParameters(String curName, DataItem cur,
        ExecutionInfo context,
        DataItem parameters)
        throws ServiceException;
        
    void callWithParametersAndResults(String curName, DataItem cur,
        ExecutionInfo context,
        DataItem parameters,
        DataItem returnValues)
        throws ServiceException;
        
    DataItem[] query(String curName,
        DataItem cur)
        throws ServiceException;
        
    DataItem[] queryWithResult(String curName,
        DataItem cur,
        DataItem procResult)
        throws ServiceException;
        
    /**
     * Unlike getObject, this declares no checked exception.
     */
    Object getProperty(String propName);
        
    void runOperation(ServiceOperation op)
        throws ServiceException;
        
    void runOperationWithConditions(ServiceOperation op,
        DataItem conditions)
        throws ServiceException;
        
    void runOperationWithInformation(ServiceOperation op,
        DataItem conditions,
        ExecutionInfo information)
        throws ServiceException;
        
    void runOperationWithDocuments(ServiceOperation op,
        DataItem conditions,
        ExecutionInfo information,
        DataItem documents)
        throws ServiceException;
        
    DataItem[] queryOperation(ServiceOperation op,
        DataItem conditions)
        throws ServiceException;
        
    DataItem[] queryOperationWithDocuments(ServiceOperation op,
        DataItem conditions,
        DataItem documents)
        throws ServiceException;
        
    /**
     * SysTableQuery reads "connection" through this and casts it to ConnectionWrapper. The host
     * must store that type under that name.
     */
    Object getObject(String propName)
        throws ServiceException;
        
    void setObject(String propName, Object obj)
        throws ServiceException;
        
    ItemReader openOperationReader(ServiceOperation sortdef,
        DataItem filters)
        throws ServiceException;
        
    ItemReader openReader(String curName,
        DataItem filters)
        throws ServiceException;
}
