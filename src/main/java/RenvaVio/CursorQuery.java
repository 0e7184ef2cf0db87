/*
 * Turns two lists of name/value pairs into a request tree and formats it. With only "before" pairs
 * it builds a filtered request. With only "after" pairs, or when useOr is set, it builds an
 * assignment-only request. With both lists in AND mode it builds a combined request: a filter on
 * the before pairs, plus assignments for the after pairs that changed. Each value becomes a
 * placeholder "@_N", where N is the size of extraParams at that moment, and the value is appended
 * to extraParams as "_N", so placeholder numbers match list positions and carry on across repeated
 * build calls.
 */
package RenvaVio;

import java.util.ArrayList;

/* 
 * Builds a request from the 'before' and 'after' parameter lists
 */
class CursorQuery 
{
	public String prefix = "";
	public String suffix = "";
	public String baseName = "";
	public ArrayList<QueryParameter> beforeParams = new ArrayList<QueryParameter>();
	public ArrayList<QueryParameter> afterParams = new ArrayList<QueryParameter>();
	public ArrayList<QueryParameter> extraParams = new ArrayList<QueryParameter>();
	public boolean useOr = false;
	public boolean hasPrefix = false;
	
	/**
	 * Passes a null formatter, so the shared ResultFormatter instance is used.
	 */
	public String build() throws Exception
	{
		return build((ResultFormatter)null);
	}
	
	
	public String build(ResultFormatter formatter) throws Exception
	
	{
		// At least one list must hold a pair, otherwise no request shape applies.
		if (afterParams.size() == 0 && beforeParams.size() == 0)
		{
			throw new Exception("Unable to execute command: either 'after' or 'before' must be present.");
		}
		
		RequestNode node;
		
		if (afterParams.size() == 0)
		{
			// only have a before, must do a filtered query
			node = buildBeforeQuery();
		}
		else if (useOr || beforeParams.size() == 0)
		{
			// only an after, or OR mode: assign every after value
			node = buildAfterQuery();
		}
		else
		{
			// we have both before and after params, and we are in AND mode, do a merge
			node = buildAfterBeforeQuery();
		}
		
		// A null formatter, including the one passed by build(), falls back to the shared
		// instance.
		if (formatter == null)
			formatter = ResultFormatter.getInstance();		
		
		return formatter.format(node);		
	}



	private RequestNode buildAfterBeforeQuery()
	{
		ItemList<ColumnAssignment> fields = new ItemList<ColumnAssignment>();
		
		for (QueryParameter after : afterParams)
		{
			String afterName = after.value;
			
			// see if we have a before
			boolean hasBefore = false;
			
			for (QueryParameter before : beforeParams)
			{
				// Names and values are compared as given, before unquote, and the break means only
				// the first before entry with a matching name counts.
				if (before.name.equals(after.name))
				{
					if (before.value.equals(afterName))
					{
						hasBefore = true;
					}					
					// if not equal, updating, so leave as false
					
					break;					
				}
			}
			
			if (!hasBefore)
			{
				// new item, add a set for it
				int paramNumber = extraParams.size();
	
				// The placeholder index is read before the add, so "@_N" names the slot its value
				// is about to occupy.
				fields.add(new ColumnAssignment(unquote(after.name), new ParamValue("@_" + paramNumber)));
				extraParams.add(new QueryParameter("_" + paramNumber, unquote(after.value), after.quoted));				
			}
		}
		
		// is a query of type After-Before
		
		TableRef resourceName;
		
		if (hasPrefix)
		{
			resourceName = new TableRef(PlatformUtils.isEmpty(prefix) ? null : prefix,
							PlatformUtils.isEmpty(suffix) ? null : suffix, PlatformUtils.isEmpty(baseName) ? null : baseName);
		}
		else
		{
			resourceName = new TableRef(baseName);
		}
		
		QueryRequest query = new QueryRequest(null);
		
		query.setTarget(resourceName);
		query.setCondition(buildFilterCondition());
		query.setAssignments(fields);
		return query;
	}




	/**
	 * Every after pair becomes an assignment; before pairs are not read here, so in OR mode they
	 * do not appear in the request.
	 */
	private RequestNode buildAfterQuery()
	{

		ItemList<ColumnAssignment> fields = new ItemList<ColumnAssignment>();
		
		// first we add all the after fields
		for (QueryParameter after : afterParams)
		{
			int paramNumber = extraParams.size();

			fields.add(new ColumnAssignment(unquote(after.name), new ParamValue("@_" + paramNumber)));
			extraParams.add(new QueryParameter("_" + paramNumber, unquote(after.value), after.quoted));
		}
		
		// if is a query of type After=	
		TableRef resourceName;
		
		if (hasPrefix)
		{
			resourceName = new TableRef(PlatformUtils.isEmpty(prefix) ? null : prefix,
							PlatformUtils.isEmpty(suffix) ? null : suffix, PlatformUtils.isEmpty(baseName) ? null : baseName);
		}
		else
		{
			resourceName = new TableRef(baseName);
		}
		
		// With useOr false this path is reached only when there are no before pairs.
		RequestNode request = useOr ? (RequestNode)new OrRequest(null) : new AndRequest(null);
			
		request.setTarget(resourceName);
		request.setAssignments(fields);
		return request;
	}
	
	
	/**
	 * Strips one pair of surrounding double quotes only when the value is longer than two
	 * characters: "\"ab\"" gives ab, while a value that is exactly two quote characters is
	 * returned unchanged; a null value throws NullPointerException at length().
	 */
	protected static String unquote(String value)
	{
		if (value.length() > 2 && value.startsWith("\"") && value.endsWith("\""))
		{
			return value.substring(1, value.length()-1);
		}
		else
		{
			return value;
		}			
	}



	/**
	 * Filter-only request with no assignments; the condition covers every before pair.
	 */
	private RequestNode buildBeforeQuery()
	{
		FilterRequest request = new FilterRequest(null);
		
		TableRef resourceName;
		
		if (hasPrefix)
		{
			resourceName = new TableRef(PlatformUtils.isEmpty(prefix) ? null : prefix,
							PlatformUtils.isEmpty(suffix) ? null : suffix, PlatformUtils.isEmpty(baseName) ? null : baseName);
		}
		else
		{
			resourceName = new TableRef(baseName);
		}
		
		request.setTarget(resourceName);
		request.setCondition(buildFilterCondition());
		return request;
	}



	private SearchCondition buildFilterCondition()
	{
		SearchCondition root = null;
		
		for (QueryParameter before : beforeParams)
		{
			int paramNumber = extraParams.size();
		
			if (root == null)
			{
				root = new ComparisonCondition(new ColumnReference(unquote(before.name)), ComparisonOperator.EQUAL, new ParamValue("@_" + paramNumber));
			}
			else
			{
				root = new LogicalCondition(root, LogicalOperator.And , new ComparisonCondition(new ColumnReference(unquote(before.name)), ComparisonOperator.EQUAL, new ParamValue("@_" + paramNumber)));
			}
			
			extraParams.add(new QueryParameter("_" + paramNumber, unquote(before.value), before.quoted));					
		}
		
		return root;
	}
}
