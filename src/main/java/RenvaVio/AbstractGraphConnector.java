/*
 * Turns a query into Graph requests and streams the responses out as rows. configure must run
 * first: it reads the connection, query and parameters from the context, builds requestParams with
 * retry, error-handling and credential settings, and picks the target and search terms. Subclasses
 * then fill requestParams (fillFieldParams for writes) and send through executeByType or
 * executeWithAsync, which reach executeRequest, directly or through throttleRequest, and leave
 * responses in the shared results vector. processResults maps each result onto columnMap columns,
 * pushes it as a row and writes rows@next for paging. The throttle table is static, so usage state
 * is shared by all instances, keyed by access token and header name.
 */
package RenvaVio;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base class for the Facebook Graph connectors.
 */
public abstract class AbstractGraphConnector {

	protected static final String internalColumnKey = "other:internalcolumnname";
	protected static final String selectKey = "other:selectname";
	protected static final String aggregateXPathKey = "other:aggregatexpath";
	/**
	 * Inputs that copyRequestParams copies, when non-empty, into both the row and the request.
	 */
	protected static final String[] defaultParamNames = new String[] {"Target", "Period", "FromDateTime", "ToDateTime", "offset", "Mailbox", "Distance", "TaggedUser", "LocationUser"};
	protected static final String targetRequiredKey = "targetrequired";

	/**
	 * Cleared by executeRequest before each send and read back as PropertySet entries by
	 * throttleRequest, executeWithAsync and processResults.
	 */
	protected Vector results = new Vector();
	
	protected ActionContext context = null;
	protected ResultRow requestParams = null;
	protected ConnectionProperties3 connection = null;
	protected QueryDefinition query;
	protected Hashtable parameters;
	protected Hashtable<String, String> extraParams = new Hashtable<String, String>();
	protected ColumnFilter aliasMap;
	/**
	 * Keyed by "<oauthaccesstoken>_<header name>", so each token keeps a separate entry for each
	 * throttle header.
	 */
	private static Hashtable<String, ThrottleEntry> throttleStates = new Hashtable<String, ThrottleEntry>();
	
	protected ColumnMap columnMap;
	protected ResultRow filterParams = null;
	protected InsightAction activeRequest = null;
	protected String targetId = "";
	protected String searchTerms = "";
	
	/**
	 * Zero means no limit; processResults checks maxRows > 0 before it stops or withholds
	 * rows@next.
	 */
	protected int maxRows = 0;
	/**
	 * Compared with usagePercent, which is the header value times 100; a header of 0.96 gives 96,
	 * which is at or above 95 and triggers waiting.
	 */
	private double throttlePercent = 95.0;
	private int maxRetries = 5;
	private int retryWaitTime = 0;
	/**
	 * Minimum gap, in seconds, after the previous call before a request is sent while usage is
	 * over the threshold.
	 */
	private int throttleSeconds = 10;

	protected void initialize(ActionContext _context) throws ActionException {
		// Always configures at resource level.
		configure(_context, true);
	}
	
	protected void configure(ActionContext _context, boolean _resourceLevel) throws ActionException {
		context = _context;
		aliasMap = new ColumnFilter();
		
		connection = (ConnectionProperties3) context.getProperty("connection");
		query = (QueryDefinition) context.getProperty("query");
		parameters = (Hashtable) context.getProperty("parameters");
		// requestParams starts as a fresh item holding the inputs; every later step writes its
		// settings into it.
		requestParams = context.newItem();
		
		requestParams.merge(context.getInputs(), false);
		
		// Connection values override these fields, and the field values act as the fallbacks.
		throttleSeconds = connection.getInt("ThrottleSeconds", throttleSeconds);
		throttlePercent = PlatformUtils.parseDouble(connection.getString("ThrottleMaxPercent"), throttlePercent, PlatformUtils.defaultLocale);
		
		// Apply default error codes
		PlatformUtils.applyErrorHandling(requestParams, FacebookParams.errorMessagePaths, FacebookParams.errorCodePaths, FacebookParams.errorCodePathPair, FacebookParams.retryErrorCodes, "EQUALS", null, null, "json");
		
		OAuthHelper.applyCredentials(context, requestParams);
		
		// query may be null here, in which case no resource is passed to the lookups.
		searchTerms = OAuthHelper.getSearchTerms(connection, query != null ? query.getResource() : null);
		targetId = OAuthHelper.getTargetId(connection, query != null ? query.getResource() : null);
		// A Target input (a WHERE equality, or the script's default) names the target.
		if (!PlatformUtils.isEmpty(context.getInput("Target"))) {
			targetId = context.getInput("Target");
		}
		
		// Enhanced SQL defaults to on; applyRowLimit honours LIMIT only while it is on.
		aliasMap.setEnabled(PlatformUtils.toBoolean(requestParams.getValue("SupportEnhancedSQL"), true));
		
		maxRetries = connection.getInt("MaximumRequestRetries", maxRetries);
		retryWaitTime = connection.getInt("RetryWaitTime", retryWaitTime);
		// Stored as strings so the request layer reads the same retry settings from requestParams.
		requestParams.setValue("MaximumRequestRetries", String.valueOf(maxRetries));
		requestParams.setValue("RetryWaitTime", String.valueOf(retryWaitTime));
	}
	
	/**
	 * Applies a continuation from rows@next, which processResults writes as
	 * "<value>|<recordCount>". A value like "TargetList=a,b|20" sets TargetList to "a,b"; any
	 * other value sets URL to the part before the first '|'. Returns true only when a continuation
	 * was applied.
	 */
	protected boolean applyNextPageUrl(ResultRow row, List<String> columnNames) throws ActionException {
	
		boolean nextPageSet = false;		
	
		String rowNext = null;

		if (!PlatformUtils.isEmpty(context.getInput("rows@next"))) {
			// If there is a rows next value, set the next page to true.
			rowNext = context.getInput("rows@next");
			
			if (!PlatformUtils.isEmpty(rowNext) && rowNext.startsWith("TargetList=")) {
				if (rowNext.indexOf('|') > 0) {
					rowNext = rowNext.substring(0, rowNext.indexOf('|'));
				}
				
				row.setValue("TargetList", rowNext.substring(rowNext.indexOf('=')+1));
			} else {
				row.setValue("URL", PlatformUtils.split(rowNext, "|")[0]);
			}
			
			nextPageSet = true;
		}
		
		return nextPageSet;
	}
	
	public static String ensureTrailingSlash(String str){
		if(!PlatformUtils.isEmpty(str)){
			int count = 0;
			for (char c : str.toCharArray()) {
			    if (c == '/'){
			    	count++;
			    }
			}
			if (count == 2 && !str.endsWith("/")){
				str = str+"/";
			}
		}
		return str;
	}
	
	/**
	 * The first call for a key creates its entry without waiting. Later calls wait only while the
	 * stored usage is at or above throttlePercent, sleeping one second at a time until
	 * throttleSeconds have passed since the last call. After the send, the entry's time is updated
	 * and its usage is read from headerKey on the first result.
	 */
	protected void throttleRequest(InsightAction request, ResultRow params, ResourceHandle cxn, String headerKey) throws ActionException {
		OAuthHelper.refreshToken(context, connection, params);
		
		ThrottleEntry throttleEntry = null;
		String lookupKey = connection.getString("oauthaccesstoken")+"_"+headerKey;

		if (throttleStates.containsKey(lookupKey)) {
			throttleEntry = throttleStates.get(lookupKey); 
			
			if (throttleEntry.usagePercent >= throttlePercent) {
				// While we're above the limits and the delta is less than the allowed elapsed time
				while (DateTimeValue.now().getSeconds() - throttleEntry.lastCall.getSeconds() < throttleSeconds) {
					// Delay
					try {Thread.sleep(1000);} catch (InterruptedException e) {}
				}
			}
		} else {
			throttleEntry  = new ThrottleEntry();
			throttleEntry.lastCall = DateTimeValue.now(); 
			throttleStates.put(lookupKey, throttleEntry);
		}
		
		executeRequest(request, params, cxn);
		throttleEntry.lastCall = DateTimeValue.now();
		
		if (results.size() > 0) {
			String throttleCount = ((PropertySet)results.get(0)).getValue(headerKey);
			
			if (!PlatformUtils.isEmpty(throttleCount)) {
				// A non-numeric header parses as 0.0, which clears the throttle for the next call.
				throttleEntry.usagePercent = PlatformUtils.parseDouble(throttleCount, 0.0, PlatformUtils.defaultLocale)*100;
			}
		}
	}
	
	/**
	 * Resets results before each send, so callers see only this request's responses in results.
	 */
	protected void executeRequest(InsightAction request, ResultRow params, ResourceHandle cxn) throws ActionException {
		if (results == null)
			results = new Vector();
		else
			results.clear();
		
		OAuthHelper.refreshToken(context, connection, params);
		
		if (context != null) {
			((InsightClient)context).sendRequest(request, params, cxn, context.newItem());
		}
	}
	
	protected void applyRowLimit() throws ActionException {
		// Takes effect only with enhanced SQL on and a positive LIMIT; otherwise maxRows keeps its
		// value.
		if (aliasMap.isEnabled() && query.getStatement().getLimit() > 0)
			maxRows = query.getStatement().getLimit();
	}
	
	/**
	 * Must run before fillFieldParams and processResults, since both read columnMap.
	 */
	public void buildColumnMap() throws ActionException {
		ColumnInfo[] serverColumns;
		
		TableRef columns = query.getResource().getTable();
		
		serverColumns = ColumnTypes.getColumns(connection, columns.getCatalog(), columns.getSchema(), columns.getName());

		columnMap = new ColumnMap(serverColumns);
	}

	/**
	 * Adds one FieldType#, FieldName and Fieldvalue entry per writable assigned column as parallel
	 * lists, skipping read-only, target, accountid and id columns and null values. For the Posts
	 * table, the first Link (on INSERT with UploadLinkedMedia) or ObjectId becomes attached_media,
	 * and later media columns are left as plain fields. Returns false when a video upload has
	 * already created the post, so no further request is needed.
	 */
	protected boolean fillFieldParams() throws ActionException {
		int attachFile = 0;
		
		String target = ColumnTypes.findValue(query.getResource().getElements(), "target");	
		
		for(ColumnAssignment elemSet : query.getResource().getElements()) {
			
			if (!(elemSet instanceof ColumnAssignment) || !columnMap.hasColumn(elemSet.getColumn()))
				continue;

			ColumnInfo colDef = columnMap.getColumn(elemSet.getColumn());
			String tupleDesc = colDef.getColumnName().toLowerCase();
			
			if (colDef.isReadOnly() || tupleDesc.equals("target") || tupleDesc.equals("accountid") || tupleDesc.equals("id"))
				continue;
			
			String colName = colDef.getColumnName();
			// Default request field name, taken from the column's internal-name attribute.
			String paramKey = colDef.getAttribute("other:internalcolumnname"); 
			String paramValue = elemSet.getValue().getValue().asString((String) null);
			
			if (paramValue == null)
				continue;
			
			requestParams.addValue("FieldType#", ColumnSizes.getTypeName(colDef.getDataType()));
			
			if (PlatformUtils.equalsIgnoreCase(columnMap.getTableName(0), "Posts")) {
				if (PlatformUtils.equalsIgnoreCase(colName, "Link") && query.getOperation() == OperationType.INSERT &&
						PlatformUtils.toBoolean(connection.getString("UploadLinkedMedia"), false) && attachFile == 0) {
					
					String mediaId = uploadMediaAndGetId(paramValue);
					// A link that is not attached goes as link, as without UploadLinkedMedia.
					paramKey = colName.toLowerCase();
					
					if (!PlatformUtils.isEmpty(mediaId)) {
						if (PlatformUtils.equalsIgnoreCase(mediaId, "video")) {
							// Videos are posted by the upload itself
							return false;
						}
						
						if (!PlatformUtils.equalsIgnoreCase("notlocalmedia", mediaId)) {
							paramKey = "attached_media";
							// A media id of 123 becomes [{"media_fbid":"123"}].
							paramValue = "[{\"media_fbid\":\"" + mediaId + "\"}]";
							// Marks an attachment as made, so later Link, ObjectId, Name,
							// Description or Picture columns skip the Posts special cases.
							attachFile = 1;
							
							if (PlatformUtils.isEmpty(target)) {
								// Use the Me target for now.
								requestParams.setValue("Target", "me");
							}
						}
					}
				} else if (PlatformUtils.equalsIgnoreCase(colName, "ObjectId") && attachFile == 0) {
					paramKey = "attached_media";
					paramValue = "[{\"media_fbid\":\"" + paramValue + "\"}]";
					attachFile = 1;
				} else if (attachFile == 0 && (PlatformUtils.equalsIgnoreCase(colName, "Link") || PlatformUtils.equalsIgnoreCase(colName, "Name") ||
								PlatformUtils.equalsIgnoreCase(colName, "Description") ||PlatformUtils.equalsIgnoreCase(colName, "Picture") )) {
					// "Description" is sent as "description" instead of its internal name.
					paramKey = colName.toLowerCase();
				}
			}
			
			requestParams.addValue("FieldName", paramKey);
			requestParams.addValue("Fieldvalue", paramValue);
		}
		
		
		return true;
	}
	
	/**
	 * Returns "notlocalmedia" when the source is not local media. For non-video media it runs an
	 * unpublished upload query and returns the first row's Id, or "" when no row comes back. For
	 * videos it copies the statement's message, description, caption and target into Title,
	 * Description, Caption and Target, runs the upload action and returns "video".
	 */
	private String uploadMediaAndGetId(String paramValue) throws ActionException {
		FacebookMediaUploader facebookUploader;
		
		String mediaType = FacebookMediaUploader.detectMediaType(paramValue);
		
		if (PlatformUtils.equalsIgnoreCase("notlocalmedia", mediaType))
			return "notlocalmedia";
		
		ResultRow uploaderParams = context.newItem();
		// A copy keeps the upload settings out of the main request's parameters.
		uploaderParams.merge(requestParams, false);
		
		uploaderParams.setValue("Source", paramValue);
		uploaderParams.setValue("MediaType", mediaType);
		
		if (!PlatformUtils.equalsIgnoreCase(mediaType, "videos")) {
			facebookUploader = new FacebookMediaUploader();
			
			uploaderParams.setValue("published", "false");
	
			ResultRow[] uploadResults = context.queryOperation(facebookUploader, uploaderParams);
			
			String id = "";
			
			if (uploadResults.length > 0)
				id = uploadResults[0].getValue("Id");
			
			return id;
		} else {
			for(ColumnAssignment elemSet : query.getResource().getElements()) {
				if (!(elemSet instanceof ColumnAssignment))
					continue;
				
				if (PlatformUtils.equalsIgnoreCase(elemSet.getColumn(), "message")) {
					uploaderParams.setValue("Title", elemSet.getValue().getValue().asString((String) null));
				} else if (PlatformUtils.equalsIgnoreCase(elemSet.getColumn(), "description")) {
					uploaderParams.setValue("Description", elemSet.getValue().getValue().asString((String) null));
				} else if (PlatformUtils.equalsIgnoreCase(elemSet.getColumn(), "caption")) {
					uploaderParams.setValue("Caption", elemSet.getValue().getValue().asString((String) null));
				} else if (PlatformUtils.equalsIgnoreCase(elemSet.getColumn(), "target")) {
					uploaderParams.setValue("Target", elemSet.getValue().getValue().asString((String) null));
				}
			}
			
			facebookUploader = new FacebookMediaUploader();
			
			context.runAction(facebookUploader, uploaderParams);
			
			return "video";
		}
	}
	
	protected void execute(boolean _isBlocking) throws ServiceException {
		// No filters or alias map, so templated col. columns keep their internal names.
		processResults(null, null, _isBlocking);
	}
	
	protected void processResults(Hashtable<String, String> _filters, ColumnFilter _aliasMap, boolean _isBlocking) throws ServiceException {
		int recordCount = 0;
		
		if (!PlatformUtils.isEmpty(context.getInput("rows@next")) && context.getInput("rows@next").indexOf("|") > 0) {
			// Resumes the count from a continuation like "url|40", giving 40, so maxRows counts
			// rows across pages.
			recordCount = Integer.parseInt(PlatformUtils.split(context.getInput("rows@next"), "|")[1]);
		}
		
		DateTimeValue lastDate = new DateTimeValue();

		String startDate = context.getInput("fromdatetime") == null ? requestParams.getValue("fromdatetime") : context.getInput("fromdatetime");
		String endDate = context.getInput("todatetime") == null ? requestParams.getValue("todatetime") : context.getInput("todatetime");

		PropertySet record = null;
		PropertySet rec = null;
		
		// These extraParams are written as outputs on every row.
		if (!PlatformUtils.isEmpty(targetId))
			extraParams.put("target", targetId);
		
		if (!PlatformUtils.isEmpty(searchTerms))
			extraParams.put("searchterms", searchTerms);
		
		if (!PlatformUtils.isEmpty(startDate)) {
			lastDate.parse(startDate, false, true);
		}

		if (!PlatformUtils.isEmpty(endDate)) {
			lastDate.parse(endDate, false, true);
		}
		
		String[] paramNames = new String[] { "" };
		if (filterParams != null ) {
			paramNames = filterParams.getNames().toArray(new String[0]);
		} 
		
		// Blocking mode first pushes an item carrying @affectedrows set to the result count.
		if (_isBlocking) {
			context.setOutput("@affectedrows", ""+results.size());
			context.pushItem(null, null);
		}
		
		for(int r = 0; r < results.size(); r++) {
			rec = (PropertySet)results.get(r);
			// Flattens action pairs: the action type and value at the same 1-based index become
			// one column named from the type.
			int batchResultCount = rec.getCount("actions_action_type");

			for (int b=0; b < batchResultCount; b++) {				
				String col = rec.getValueAt("actions_action_type", b+1);
				String val = rec.getValueAt("actions_value", b+1);

				rec.setValue(PlatformUtils.toColumnName(col), val);
			}
			
			for (int j = 0; j < columnMap.getColumnCount(); j++) {
				String colName = columnMap.getAttribute(j, internalColumnKey);
				
				if (PlatformUtils.isEmpty(colName)) {
					continue;
				}
				
				// Splits a templated name such as "stats_col.metric_value" into prefix "stats_",
				// key "metric" and suffix "_value". With an alias "clickCount" it tries
				// "stats_click_count_value", uses the first alias that has a value and stores that
				// alias under the key column. Without aliases, filters supply the key through
				// resolveParam.
				if (colName.indexOf("col.") > -1) {
					String prefix = colName.indexOf("col.") == 0 ? "" : colName.substring(0,colName.indexOf("col."));
					String suffix = "";
					String key = colName.substring(colName.indexOf("col.")+4);
					
					if (key.indexOf('_') > -1) {
						suffix = key.substring(key.indexOf('_'));
						key = key.substring(0, key.indexOf('_'));
					}
					
					if (_aliasMap != null && _aliasMap.getValues(key).size() > 0) {
						// Keeps the internal column name when no alias has a value
						for(Iterator k = _aliasMap.getValues(key).iterator(); k.hasNext();) {
							String value = (String)k.next();
							String checkKey = prefix+toSnakeCase(value)+suffix;
							if (!PlatformUtils.isEmpty(rec.getValue(checkKey))) {
								colName = checkKey;
								rec.setValue(key, value);
								break;
							}
						}
					}  else if (_filters != null) {
						colName = prefix+toSnakeCase(resolveParam(key, _filters, requestParams))+suffix;
					}
				}
				
				String dataValue = rec.getValue(colName);
				
				// Numeric date and timestamp values are read as epoch time and rewritten as
				// "<date> <time>".
				if ((columnMap.getType(j) == Types.TIMESTAMP || columnMap.getType(j) == Types.DATE) && !PlatformUtils.isEmpty(dataValue) && PlatformUtils.isNumeric(dataValue)) {
					DateTimeValue colDate = DateTimeValue.fromTime(PlatformUtils.parseLong(dataValue, 0), true);
					dataValue = colDate.getDate() +" "+ colDate.getTime();
				} else if(columnMap.getType(j) == Types.TIME) {
					// TIME columns are always converted; a non-numeric value parses as 0.
					dataValue = DateTimeValue.fromTime(PlatformUtils.parseLong(dataValue, 0), true).format("HH:mm:ss");
				}
				
				// Values end up under the column's visible name, whatever internal name was read.
				rec.setValue(columnMap.getName(j), dataValue);
			}
			
			if (filterParams != null) {
				for (int p=0; p < paramNames.length; p++) {
					context.setOutput(paramNames[p], filterParams.getValue(paramNames[p]));
				}
			}
			
			record = context.getLogEntry().newRecord();
			record.setValues(rec.getValues());
			
			recordCount++;
			
			String nextPage = record.getValueAt("Nextpage", 1);
			
			if (!PlatformUtils.isEmpty(nextPage)) {
				boolean applyNext = true;
				
				// With maxRows 50 and recordCount 50, no continuation is written, so paging stops
				// at the limit.
				if (maxRows > 0 && (maxRows - recordCount <= 0)) {
					applyNext = false;
				}
				
				if (applyNext) {
					context.setOutput("rows@next", record.getValueAt("Nextpage", 1)+"|"+recordCount);
				}
			}
			
			for (Enumeration e = extraParams.keys(); e.hasMoreElements();) {
				String colName = (String)e.nextElement();
				
				context.setOutput(colName, extraParams.get(colName));
			}
			
			context.pushItem(null, null);
			
			// Stops after maxRows rows, leaving the remaining results unpushed.
			if (recordCount >= maxRows && maxRows > 0) 
				return;
		}
	}
	
	public static void copyRequestParams(ResultRow targetRow, ActionContext context, ResultRow targetRequest) throws ActionException {
		for(int p=0; p < defaultParamNames.length; p++) {
			String defaultName = defaultParamNames[p];
			
			if (!PlatformUtils.isEmpty(context.getInput(defaultName))) {
				targetRow.setValue(defaultName, context.getInput(defaultName));
				targetRequest.setValue(defaultName, context.getInput(defaultName));
			}
		}
	}
	
	/**
	 * Setting the override useasync[=] to true runs an asynchronous report; otherwise the request
	 * goes through executeByType. On the first page it POSTs activeRequest, reads report_run_id
	 * and polls that id every five seconds until it reports 100 percent with a Completed status.
	 * It then fetches the insights of the run and restores activeRequest and the saved parameters.
	 * Later pages send a single GET.
	 */
	protected void executeWithAsync(Hashtable<String, String> overrides, ResourceHandle cxn) throws ActionException {
		boolean fillMemory = false;
		
		if (overrides.containsKey("useasync[=]")) {
			fillMemory = PlatformUtils.toBoolean(overrides.get("useasync[=]"), fillMemory);
		}
		
		if (!fillMemory) {
			executeByType(cxn);
		} else {
			OAuthHelper.refreshToken(context, connection, requestParams);
				
			if (PlatformUtils.isEmpty(context.getInput("rows@next"))) {
				
				InsightAction previousActionRef = activeRequest;
				
				requestParams.setValue("method", "POST");
				
				executeRequest(activeRequest, requestParams, cxn);
				
				requestParams.setValue("method", "GET");
			
				String async_token = ((PropertySet)results.get(0)).getValue("report_run_id");
				
				requestParams.setValue("relationtype", "");
				
				boolean isComplete = false;
				int completePercent = 0;
				String status = "";
				// AsyncTimeout is in seconds and defaults to 300; since the check follows the
				// sleep, the last poll may land up to five seconds past it.
				long timeoutAt = DateTimeValue.now().getSeconds()+connection.getInt("AsyncTimeout", 5*60);
				
				activeRequest = new GraphObjectRequest();				
				
				String fields = requestParams.getValue("Fields");
				String fromDate = requestParams.getValue("Fromdatetime");
				String toDate = requestParams.getValue("ToDateTime");
				String extraPars = requestParams.getValue("ExtraUrlParameters");
				
				// The poll addresses the run by ID and blanks Fields, dates and extra URL
				// parameters, saved above, for restoring afterwards.
				requestParams.setValue("ID", async_token);
				requestParams.setValue("Fields", null);
				requestParams.setValue("Fromdatetime", null);
				requestParams.setValue("ToDateTime", null);
				requestParams.setValue("ExtraUrlParameters", null);
				
				// Poll until the report is complete
				while (!isComplete) {
					results.clear();
					
					executeRequest(activeRequest, requestParams, cxn);
					
					PropertySet percentComplete = ((PropertySet)results.get(0));
					
					if (!PlatformUtils.isEmpty(percentComplete.getValue("async_percent_completion"))) {
						completePercent = PlatformUtils.parseInt(percentComplete.getValue("async_percent_completion"), 0);
					}
					
					if (!PlatformUtils.isEmpty(percentComplete.getValue("async_status"))) {
						status = percentComplete.getValue("async_status");
					}
					
					if (completePercent == 100 && status.contains("Completed")) {
						// Fetch the insights of the finished report, then restore the request
						String targetCache = requestParams.getValue("Target");
						
						requestParams.setValue("Target", async_token);
						requestParams.setValue("RelationType", "insights");
						
						activeRequest = new GraphUrlBuilder();
						
						results.clear();
						
						requestParams.removeValue("ExtraUrlParameters");

						executeRequest(activeRequest, requestParams, cxn);
						
						activeRequest = previousActionRef;
						
						requestParams.setValue("ID", "");
						requestParams.setValue("method", "GET");
						requestParams.setValue("Target", targetCache);
						requestParams.setValue("Fields", fields);
						requestParams.setValue("Fromdatetime", fromDate);
						requestParams.setValue("ToDateTime", toDate);
						requestParams.setValue("ExtraUrlParameters", extraPars);
						break;
					} else if (status.contains("Skipped") || status.contains("Failed")) {
						// A Skipped or Failed status ends polling with an error at once.
						throw new ActionException("AsyncFailed", "Async task failed: "+status);
					}
					
					try {
						Thread.sleep(5000);
					} catch (Exception ex) {}
					
					if (DateTimeValue.now().getSeconds() >= timeoutAt) {
						throw new ActionException("Timeout", "Timed out waiting for a response from the Asynchronous service.");
					}
				}
				
			} else {
				// All subsequent requests here.
				requestParams.setValue("method", "GET");
				// Sends with the requestParams that the caller has already prepared for the
				// continuation.
				executeRequest(new GraphUrlBuilder(), requestParams, cxn);
			}
		}
	}
	
	/**
	 * Joins with commas and no leading separator; an empty list gives "".
	 */
	private String joinCsv(List<String> listValues) {
		StringBuilder returnValue = new StringBuilder();
		
		for (Iterator<String> i = listValues.iterator(); i.hasNext();) {
			returnValue.append((returnValue.length() > 0 ? "," : "")+i.next());
		}
		
		return returnValue.toString();
	}

	/**
	 * Chooses the throttle header by table name: names starting "adinsights" use the insights
	 * header; other names starting "ad" (except those starting "adscheduled") and "campaigns" use
	 * the account-usage header; every other table is sent without throttling.
	 */
	protected void executeByType(ResourceHandle cxn) throws ActionException {
		if (query.getResource().getTableName().toLowerCase().startsWith("adinsights")) {
			throttleRequest(activeRequest, requestParams, cxn, "x-fb-ads-insights-throttle");
		} else if ((query.getResource().getTableName().toLowerCase().startsWith("ad") && !query.getResource().getTableName().toLowerCase().startsWith("adscheduled")) || query.getResource().getTableName().toLowerCase().equals("campaigns")) {
			throttleRequest(activeRequest, requestParams, cxn, "x-ad-account-usage");
		} else {
			executeRequest(activeRequest, requestParams, cxn);
		}
	}
	
	/**
	 * Lower-cases and inserts '_' before each capital and before the first digit. lastInt never
	 * resets once set, so only the first digit run in the string gets one, and none when an
	 * underscore was just inserted before it. "clickCount2x" gives "click_count_2x"; "aB1" gives
	 * "a_b1".
	 */
	public static String toSnakeCase(String input) {
		if (PlatformUtils.isEmpty(input))
			return "";
		
		String s = input.toLowerCase();
		
		StringBuilder sb = new StringBuilder(input.length());
		 
		int lastAlt = -1;
		boolean lastInt = false;
		
		for (int i = 0; i < input.length(); ++i) {
			char c = input.charAt(i);
			 
			// Underscore before capitals and before the first digit run
			if (i > 0 && ((c >= 'A' && c <= 'Z') || (!lastInt && (lastInt = c >= '0' && c <= '9') && lastAlt < i-1))) {
				sb.append("_");
				lastAlt = i;
			}
			
			sb.append(s.charAt(i));
		}
		 
		return sb.toString();
	}
	
	/**
	 * Looks up "<lowercased name>[=]" in params, so "Metric" reads "metric[=]"; otherwise it
	 * returns the request value "<name>default", keeping the original case.
	 */
	public static String resolveParam(String paramName, Hashtable<String, String> params, ResultRow defaultRequest) throws ActionException {
		String value = "";
		
		
		if (params.containsKey(paramName.toLowerCase()+"[=]")) {
			value = params.get(paramName.toLowerCase()+"[=]");
		} else {
			value = defaultRequest.getValue(paramName+"default");
		}
		
		return value;
	}
	
	/**
	 * Per-key state: when the last request was sent and the usage percentage on a 0 to 100 scale.
	 */
	class ThrottleEntry {
		public DateTimeValue lastCall = null;
		public double usagePercent = 0.0;
	}
}
