/*
 * Turns an OData-style HTTP request into calls on script operations and shapes the reply as Atom
 * or JSON. execute reads the action inputs, request headers and query to choose the format, then
 * follows one of three paths: an empty or root path lists the configured operations, a $metadata,
 * $swagger or $oas trailer writes schema rows, and any other path resolves its first segment to an
 * operation file and dispatches on the HTTP method. Request parameters and the request log entry
 * both come from the session's getProperties(). The finally block in execute always stores the log
 * entry under appSetAPIRequestLogs, whether the call succeeded or failed.
 */
package RenvaVio;

import java.util.TreeMap;
import java.util.Vector;

public class ODataService implements InsightAction {

	/**
	 * Returns the spec markup that declares the action's inputs. Names ending in '#'
	 * (ds:operation#, ds:name#) take repeated values; findOperations and resolveTablePath read
	 * them by index, so the two lists must pair up position by position.
	 */
	@Override
	public String getSpec() {
		return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'>" +
		       "<ns prefix='rsb' name='http://www.relay.example/ns?RsbOps/v2/'/>" +
               "<input name=odata:path desc='The request path info which is available from the Relay engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/>" +
               "<input name=odata:query desc='The request query info which is available from the Relay engine when used within a web-server.' default=''/>" +
               "<input name=odata:postdata desc='The request postdata info which is available from the Relay engine when used within a web-server.' default=''/>" +
               "<input name=odata:select desc='The OData select parameter.' />" +
               "<input name=odata:filter desc='The OData filter parameter.'/>" +
               "<input name=odata:top desc='The OData top parameter.' />" +
               "<input name=odata:skip desc='The OData skip parameter.' />" +
               "<input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' />" +
               "<input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' />" +
	           "<input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/>" +
	           "<input name=ds:defaultformat desc='The default OData format.' default='JSON' values='JSON,Atom'/>" +
               "<input name=ds:defaultversion desc='The default OData version.' default='4.0' values='2.0,3.0,4.0'/>" +
               "<input name=ds:primarykeyfrombody desc='Get the primary key from post body' default='false'/>" +
               "<input name=ds:username desc=''/>" +
               "<input name=ds:httpforwardedheader desc=''/>" +
		       "</rsb:info>";
	 }
	
	/**
	 * Picks the output format, derives the path, sets odata:* parameters for the later script run,
	 * and then routes the request to a listing, metadata, a single-value read or an operation
	 * call. Any non-ActionException failure is wrapped in an ActionException.
	 */
	@Override
	public void execute(ActionContext request) throws ActionException {
		StatementVisitor session = ((InsightClient)request).getVisitor();
		
		// request log entry, written to appSetAPIRequestLogs when the call ends
		PropertySet logEntry = session.getProperties();
		// The status starts as FAILED so that any exception leaves it that way. Only the three
		// successful exits overwrite it with SUCCESS.
		logEntry.setValue("status", "FAILED");
		// Start time in milliseconds; the finally block logs the time elapsed since this point.
		long start = System.currentTimeMillis();
		
		try {
			// Copies the non-blank ds:* inputs onto their odata:* names before anything else reads
			// them.
			PropertySet reqParams = applyRequestParams(session, request);

		   	// When getInt gives zero or less for odata:restrictcolumns, a value of true is added.
		   	// The metadata branch later adds false.
		   	if(reqParams.getInt("odata:restrictcolumns") <= 0 ) {
		    	reqParams.addValue("odata:restrictcolumns", "true");
		    }

			// A present skiptoken means the client is asking for a later page of results, so the
			// log records true.
			logEntry.setValue("pageretrieved",PlatformUtils.isBlank(reqParams.getValue("odata:skiptoken")) ? "false" : "true");
			// nullToEmpty turns a missing method into an empty string, so the method comparisons
			// below never see null.
			String method = PlatformUtils.nullToEmpty(reqParams.getString("data:httpmethod", true));

			logEntry.setValue("method", PlatformUtils.normalizeMethod(method));
			// There is no HTTP request when no host context exists. In that case the header-based
			// log fields and the Accept-header format choice are skipped.
			HttpRequestInfo httpRequest = HostContext.getCurrent() == null ? null : HostContext.getCurrent().getRequest();

			if (httpRequest != null) {
				String remoteIp = httpRequest.getRemoteIp();
				// When a forwarded-header name is configured, the last value of that header
				// replaces the socket address. For example, values [a, b] give b.
				if (!PlatformUtils.isBlank(request.getInput("ds:httpforwardedheader"))) {
					String[] values = httpRequest.getHeaderValues(request.getInput("ds:httpforwardedheader"));
					if (values != null && values.length > 0) {
						remoteIp = values[values.length - 1];
					}
				}
   	    	    logEntry.setValue("table", httpRequest.getTableName());
	    		logEntry.setValue("url", httpRequest.getUrl());
	    		logEntry.setValue("remoteip", remoteIp);
	    		logEntry.setValue("bytes", "" + httpRequest.getByteCount());
	    	}
			
		    // The format is settled in three steps, each able to override the one before:
		    // ds:defaultformat, then the Accept header, then $format. Any default other than json
		    // means Atom. Example: a default of JSON, Accept application/atom+xml and $format=json
		    // ends as JSON.
		    boolean atom = !PlatformUtils.equalsIgnoreCase(request.getInput("ds:defaultformat"), "json");
		    String mediaType = "";

		    if (httpRequest != null) {
			    String contentType = PlatformUtils.nullToEmpty(httpRequest.getHeader("accept"));
			    if (!PlatformUtils.isBlank(contentType)) {
			        // Atom is tested first, so an Accept header listing both media types selects
			        // Atom.
			        if (contentType.contains("application/atom+xml")) {
			            atom = true;
			        } else if (contentType.contains("application/json")) {
			            atom = false;
			        }
		        }
		    }
		    
		    // $format accepts only json or atom, in any case. Any other non-empty value ends the
		    // request with an error.
		    String format = reqParams.getString("odata:format", true);
		    if (!PlatformUtils.isEmpty(format)) {
		        format = format.toLowerCase();
		        if (PlatformUtils.equalsIgnoreCase(format, "json")) {
		            atom = false;
		        } else if (PlatformUtils.equalsIgnoreCase(format, "atom")) {
		            atom = true;
		        } else {
		            throw new ActionException("dataservices","Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
		        }
		    }

			// The container name defaults to RelayDB and is replaced by the top scope's
			// containerName when that is not blank. It feeds odata:container and odata:schema, for
			// example RelayDBSchema.
			String prefix = "RelayDB";
			if (session.getContext().scopeStack.size() > 0) {
				ScopeEntry scope = session.getContext().scopeStack.peek();
				if (!PlatformUtils.isBlank(scope.getInfo().containerName)) prefix = scope.getInfo().containerName;
			}
			
		    // An explicit odata:path input takes priority over any odata:path already in the
		    // parameters and over the web-server request path.
		    if (!PlatformUtils.isEmpty(request.getInput("odata:path"))) {
		    	reqParams.setValue("odata:path", request.getInput("odata:path"));
		    }
			String rawpath = reqParams.getString("odata:path", true);
			if (PlatformUtils.isEmpty(rawpath) && httpRequest != null) { //auto -- when embedded in webserver
			    rawpath = httpRequest.getRequestPath();	
			}
			reqParams.setValue("odata:container", prefix);
			reqParams.setValue("odata:schema", prefix + "Schema");

			// Removes the first segment that starts with '@' and has more text after it. Example:
			// /@x/Customers splits into [@x, Customers], so /@x is removed and the path becomes
			// /Customers. String.replace removes every occurrence of that text.
			if (!PlatformUtils.isEmpty(rawpath)) {
			    String removeme = null;
			    String[] parts = splitPath(rawpath);
			    for (String part : parts) {
			        if (part.startsWith("@") && part.length() > 1) {
			            removeme = "/" + part;
			            break;
			        }
			    }
			    if (removeme != null) {
			        rawpath = rawpath.replace(removeme, "");
			    }
			}
			
			// Each query name that starts with $ is stored without the $ under an odata: prefix;
			// $top becomes odata:top. Names without $ are not copied. The raw query is kept as
			// odata:query so the swagger branch can read ver and aws from it.
			if (!PlatformUtils.isEmpty(request.getInput("odata:query"))) {
		    	String query = request.getInput("odata:query");
			    Vector names = new Vector();
			    Vector values = new Vector();
			    PlatformUtils.parseQuery(query, names, values);
				reqParams.setValue("odata:query", query);
			    for (int i =0; i < names.size(); i++) {
			        String key = (String)names.get(i);
			        String value = (String)values.get(i);
			        if (key.startsWith("$")) {
			            reqParams.setValue("odata:" + key.substring(1), value);
			        }
			    }
		    }

			// The post body is parsed into the _postdata property set, which invokeOperation later
			// merges into the operation's inputs.
			if (!PlatformUtils.isEmpty(request.getInput("odata:postdata"))) {
				 PropertySet dummy = session.getPropertySet("_postdata");
				 Values.setPayload(session,dummy,request.getInput("odata:postdata"),false);
		    }
			
			// A blank path or a bare / is the service root. It gets one row per configured rsd,
			// rsb and rse operation, and an operationType is set only when the caller has not set
			// one already.
			if (PlatformUtils.isBlank(rawpath) || rawpath.equals("/")) {
			    if (session.getContext().operationType == null) session.getContext().operationType = atom ? "dsdefault" : "dsdefault_json";
			    writeOperationLinks(request, findRsdOperations(request), findRsbOperations(request), findRseOperations(request));
				logEntry.setValue("status", "SUCCESS");
				return;
			}

            // sourceOperation is the first path segment with any (key) predicate removed. The
            // trailer decides whether this is a metadata request.
            String sourceOperation = trimSegment(rawpath);
            String trailer = Values.getTrailer(rawpath);
			String implicitMetadataOperation = null;
            String awsSwagger = null;
	        // $metadata is checked before $swagger and $oas. Among those two, $swagger wins when
	        // both appear. A ver=2 or ver=3 query value then forces swagger or oas, and a truthy
	        // aws value records an alias.
	        if (trailer.indexOf("$metadata") > -1) {
	            implicitMetadataOperation = "dsmetadata";
	        } else if (trailer.indexOf("$swagger") > -1 || trailer.indexOf("$oas") > -1) {
	            implicitMetadataOperation = trailer.indexOf("$swagger") > -1 ? "swagger" : "oas";
			    Vector names = new Vector();
			    Vector values = new Vector();
			    PlatformUtils.parseQuery(reqParams.getString("odata:query", true), names, values);
			    for (int i =0; i < names.size(); i++) {
			        if (PlatformUtils.equalsIgnoreCase((String)names.get(i), "ver")) {
		                if ("2".equals((String)values.get(i))) {
		                    implicitMetadataOperation = "swagger";
		                } else if("3".equals((String)values.get(i))) {
		                    implicitMetadataOperation = "oas";
		                }
		            } else if (PlatformUtils.equalsIgnoreCase((String)names.get(i), "aws") && PlatformUtils.isTruthy((String)values.get(i), false)) {
		                awsSwagger = "aws";
		            }
		        }
			}
            
            // No metadata trailer means the request targets data. The segment is resolved to an
            // operation file and that file's column info is loaded.
            if (implicitMetadataOperation == null) {
            	String resolved = resolveTablePath(request, sourceOperation);
		 	    logEntry.setValue("table",sourceOperation);
            	TableInfo info = loadTableInfo(request, resolved);
				// An .rsb file is treated as an action. Its table name is the URL segment itself,
				// while other files use the name reported by rsbGetInfo.
				boolean actionMetadata = PlatformUtils.equalsIgnoreCase(".rsb", PlatformUtils.extensionOf(resolved));
				String table = actionMetadata ? sourceOperation : info.name;
				logEntry.setValue("database",info.database);
            	reqParams.setValue("odata:title", sourceOperation);            	
                reqParams.setValue("odata:connection", info.database);
				reqParams.setValue("odata:table",table);
                reqParams.setValue("odata:tablepath", resolved);
                reqParams.setValue("odata:navigation", rawpath);

                PropertySet keys = new PropertySet();
                // When the path has a key predicate, odata:itemquery is true and matching key
                // column names are added as odata:key#. An unnamed key arrives as _defaultVALUE
                // and maps to the first column whose isKey is true, which also ends the scan.
                // Named keys not found by getColumn add nothing.
                if (Values.matchesPattern(rawpath, keys)) {
	    			reqParams.setValue("odata:itemquery", "true");
                    if (info.columns.size() > 0) {
                        Vector vKeys = keys.getVector("*");
                        for (int i =0; i < vKeys.size(); i++) {
                            String key = (String)vKeys.get(i);
                            if (key.equals("_defaultVALUE")) {
                                for (int j =0; j < info.columns.size(); j++) {
                                    TableInfo.Column column = info.columns.get(j);
                                    if (column != null && PlatformUtils.equalsIgnoreCase(column.isKey, "true")) {
                                        reqParams.addValue("odata:key#", column.name);
                                        break;
                                    }
                                }
                                break;
                            }

                            TableInfo.Column column = info.getColumn(key, true);
                            if (column != null) reqParams.addValue("odata:key#", column.name);
                        }
                    }
                } else {
	    			reqParams.setValue("odata:itemquery", "false");
                }

                // Four renderers are possible, Atom or JSON crossed with table or action. An
                // operationType already set by the caller is left as it is.
                if (session.getContext().operationType == null) {
	                session.getContext().operationType = atom ? (actionMetadata ? "odata_action" : "odata") : (actionMetadata ? "odata_action_json" : "odata_json");
                }
                // parseInt defaults to 0, so a non-numeric top or skip passes unchanged. Only a
                // negative number triggers adding 0.
                if(PlatformUtils.parseInt(reqParams.getValue("odata:top"), 0) < 0 ) {
	    			reqParams.addValue("odata:top", "0");
                }
                if(PlatformUtils.parseInt(reqParams.getValue("odata:skip"), 0) < 0 ) {
	    			reqParams.addValue("odata:skip", "0");
                }

                String userName = request.getInput("ds:username");
				reqParams.setValue("odata:username", userName);

                // An action can only be invoked with POST unless odata:wsdl is set. Because the
                // method is never null here, an empty method is also rejected.
                if (actionMetadata) {
					if(method != null && !method.equalsIgnoreCase("post") && PlatformUtils.isBlank(reqParams.getString("odata:wsdl", true))) {
						throw new ActionException("Wrong HTTP method", "To invoke an action, you must make a POST request.");
					}
					invokeOperation(session, reqParams, resolved, null);
                } else if (!PlatformUtils.isBlank(reqParams.getString("odata:sharepoint", true))) {
                    runSharePoint(session, reqParams, resolved);
                } else if (PlatformUtils.equalsIgnoreCase(method,"get")) {
                	reqParams.setValue("odata:serverpagingsize",request.getInput("ds:serverpagingsize"));
                    writeResponse(session, reqParams, resolved, rawpath, info, !atom);
                } else if (PlatformUtils.equalsIgnoreCase(method,"post") || PlatformUtils.equalsIgnoreCase(method, "delete")
                        || PlatformUtils.equalsIgnoreCase(method, "put") || PlatformUtils.equalsIgnoreCase(method, "merge")
                        || PlatformUtils.equalsIgnoreCase(method, "patch")) {
        	 		invokeOperation(session, reqParams, resolved, null);
                } else {
					// Methods other than GET, POST, DELETE, PUT, MERGE and PATCH are refused.
					throw new ActionException("dataservices", "This http method is not supported or allowed.");
                }
				logEntry.setValue("status", "SUCCESS");
			} else {
	            if (session.getContext().operationType == null) {
	            	session.getContext().operationType = implicitMetadataOperation;
	            	if (awsSwagger != null) session.getContext().operationAlias = awsSwagger;
	            }
	            
	            TreeMap operations = new TreeMap();
	            TreeMap rsb = null;
	            // A trailer on a named segment, such as Customers/$metadata, describes that
	            // operation alone. A bare $metadata, or any swagger or oas request, describes
	            // every configured rsd operation. Configured rsb actions are described in both
	            // cases.
	            if (!sourceOperation.equals("$metadata") && (!implicitMetadataOperation.equals("swagger") && !implicitMetadataOperation.equals("oas"))) {
	                operations.put(sourceOperation, resolveTablePath(request, sourceOperation));
	            } else {
	                operations = findRsdOperations(request);
	            }
	            rsb = findRsbOperations(request);

                reqParams.addValue("odata:restrictcolumns", "false");
                
	            writeTableMetadata(request, prefix, operations, rsb);
				logEntry.setValue("status", "SUCCESS");
			}
		} catch (Exception e) {
			// The error text goes into the log. An ActionException is rethrown as it is, and any
			// other exception is wrapped with the same text.
			logEntry.setValue("error", ExceptionText.getText(e));
			if (e instanceof ActionException)
				throw (ActionException) e;
			throw new ActionException("DataService", ExceptionText.getText(e), e);
		}
		finally {
			try {
				logEntry.setValue("time", "" + (System.currentTimeMillis() - start));
				logEntry.setValue("timestamp", TimestampUtils.now());

				String user = request.getInput("ds:username");

				if (!PlatformUtils.isBlank(request.getInput("ds:portid"))) {
					user = request.getInput("ds:portid") + "\\" + user;
				}

				logEntry.setValue("user", user);

				request.setObject("appSetAPIRequestLogs", new RequestLogEntry(logEntry));
			} catch (ActionException logException) {
				throw new ActionException("LogAccessRequest", ExceptionText.getText(logException), logException);
			}
		}
	}

	private static void runSharePoint(StatementVisitor session, PropertySet reqParams, String url) throws ActionException {
        session.getContext().operationType = "sharepoint";
	     PropertySet inputData = session.getPropertySet("_input");
         PropertySet props = new PropertySet();
         if (inputData != null) {
             props.merge(inputData, true);
             props.removeAll("ds:*");
         }
         props.setValue("@info", "true");
         session.run(url, props, (ResultHandler)null, (PropertySet)null, reqParams);
	}

	private static TreeMap<String,String> findRsdOperations(ActionContext request) throws ActionException {
	    return findOperations(request, "rsd");
	}

	private static TreeMap<String, String> findRsbOperations(ActionContext request) throws ActionException {
        return findOperations(request, "rsb");
	}

	private static TreeMap<String, String> findRseOperations(ActionContext request) throws ActionException {
        return findOperations(request, "rse");
	}

	/**
	 * Builds a map from table name to operation path for configured operations with the given
	 * extension. Example: operations [a.rsd, b.rsb] named [A, B] give {A=a.rsd} for rsd. It
	 * returns empty when none are configured. A count mismatch between operations and names is an
	 * error, and with duplicate names the later entry wins.
	 */
	private static TreeMap<String, String> findOperations(ActionContext request, String opExtension) throws ActionException {
	    TreeMap tm = new TreeMap();
	    int opCount = request.getValueCount("ds:operation");
	    int nameCount = request.getValueCount("ds:name");
	    
        if (opCount != 0 && opCount != nameCount) {
	        throw new ActionException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
	    }
        if (opCount > 0) {
            for (int i = 0; i < opCount; i++) {
                String op = request.getValueAt("ds:operation", i);
			    if (PlatformUtils.extensionOf(op).equalsIgnoreCase("." + opExtension)) {
                    tm.put(request.getValueAt("ds:name", i), op);
			    }
		    }
	    }
	    
	    return tm;
	}
	
	/**
	 * Maps six ds:* inputs onto odata:* names; ds:serverbaseurl becomes odata:link. Blank inputs
	 * leave any existing value untouched.
	 */
	private static PropertySet applyRequestParams(StatementVisitor session, ActionContext request) throws ActionException {
	    PropertySet params = session.getProperties();
	    if (!PlatformUtils.isBlank(request.getInput("ds:defaultversion"))) params.setValue("odata:defaultversion", request.getInput("ds:defaultversion"));
	    if (!PlatformUtils.isBlank(request.getInput("ds:datetimeformat"))) params.setValue("odata:datetimeformat", request.getInput("ds:datetimeformat"));
	    if (!PlatformUtils.isBlank(request.getInput("ds:appname"))) params.setValue("odata:appname", request.getInput("ds:appname"));
	    if (!PlatformUtils.isBlank(request.getInput("ds:serverbaseurl"))) params.setValue("odata:link", request.getInput("ds:serverbaseurl"));
	    if (!PlatformUtils.isBlank(request.getInput("ds:atomdisablersbinfo"))) params.setValue("odata:atomdisablersbinfo", request.getInput("ds:atomdisablersbinfo"));
	    if (!PlatformUtils.isBlank(request.getInput("ds:isfreelicense"))) params.setValue("odata:isfreelicense", request.getInput("ds:isfreelicense"));
	    return params;
	}

    private static void invokeOperation(StatementVisitor session, PropertySet reqParams, String url, ResourceHandle resource)
        throws ActionException {
        PropertySet dummy = session.getPropertySet("_postdata");
        PropertySet inputData = session.getPropertySet("_input");
        PropertySet inputValues = new PropertySet();

        if (inputData != null){
        	inputValues.merge(inputData, true);
        	inputValues.removeAll("ds:*");
        }
        if (dummy != null) {
            PropertySet ps = new PropertySet();
            ps.merge(dummy, true);
            inputValues.merge(ps, true);
        }

        if(!PlatformUtils.isBlank(reqParams.getString("odata:wsdl", true))) {
        	inputValues.setValue("@wsdl","true");
        }

        if (session.findOperation("op:" + url) != null) {
            session.run(session.findOperation("op:" + url), inputValues, (resource != null ? new ResultSink(resource) : null),
                    (PropertySet)null, reqParams);
        } else {
            session.run(url, inputValues, (resource != null ? new ResultSink(resource) : null), (PropertySet)null, reqParams);
        }
    }

    /**
     * Reads entity data through invokeOperation. A second path segment narrows the output to
     * $count or one property, which is written directly instead of by the normal renderer.
     * Example: Customers('John')/Name/$value splits into [Customers(John), Name, $value], selects
     * Name and writes the raw text.
     */
    private static void writeResponse(StatementVisitor session, PropertySet reqParams, String resolved, String rawpath, TableInfo info, boolean json) throws ActionException {

        ResourceSegment value = null;
        boolean freeText = false;
        // Trailing slashes are removed first so that a path like Customers('1')/Name/ still has
        // the property as parts[1].
        while (!PlatformUtils.isBlank(rawpath) && rawpath.endsWith("/")) {
            rawpath = rawpath.substring(0, rawpath.length() - 1);
        }
        String[] parts = splitPath(rawpath);
        if (parts != null && parts.length > 1) {
            if (PlatformUtils.equalsIgnoreCase(parts[1], "$count")) {
                // The string null as operationType switches the renderer off, because this method
                // writes the bytes itself.
                session.getContext().operationType = "null";
    			reqParams.setValue("odata:countonly", "true");
    			value = new ResourceSegment();
                value.identifier = "count";
    			freeText = true;
            } else {
                session.getContext().operationType = "null";
                reqParams.setValue("odata:select", parts[1]);
                value = new ResourceSegment();
                value.identifier = parts[1];
                if (parts.length > 2 && PlatformUtils.equalsIgnoreCase(parts[2], "$value")) {
                    freeText = true;
                }
            }
        }

        try {
            invokeOperation(session, reqParams, resolved, value);
        } finally {
            if (value != null) {
                if (value.value == null) {
                    HostContext.getCurrent().getResponse().setStatus(404);
                }
            }
        }

        try {
            if (value != null) {
                if (session.responseWriter != null) {
                    if (!PlatformUtils.isEmpty(value.value)) {
                        if (freeText) {
                            session.responseWriter.write(PlatformUtils.toBytes(value.value));
                            session.responseWriter.flush();
                        } else {
                            // A property read needs a single entity, signalled by odata:key.
                            // Without one, the segment points at a collection, so the request gets
                            // 404 and an error.
                            if (PlatformUtils.isBlank(session.getProperties().getString("odata:key", true))) {
                                HostContext.getCurrent().getResponse().setStatus(404);
    	                        String qn = session.getProperties().getString("odata:table", true);
    	    					String msg = PlatformUtils.format("The request URI is not valid. Since the segment '{0}' refers to a collection, this must be the last segment in the request URI or it must be followed by an function or action that can be bound to it otherwise all intermediate segments must refer to a single resource.", new String[]{qn});
    	    					throw new ActionException("rsb:dataservices", msg);
    	    				}

                            String dataType = "string";
                            String identifier = value.identifier;
                            String shortName = value.value;
                            TableInfo.Column column = info.getColumn(identifier, true);
                            if(column != null ) {
                            	dataType = column.dataType;
                            }
                            // The column's declared data type, or string when the column is
                            // unknown, picks the Edm type. 3.0 JSON uses it in the metadata URL
                            // and Atom uses it in m:type.
                            String edmType = toEdmType(dataType);
                            String defaultVer = session.getProperties().getString("odata:defaultversion", true);
                            String baseUrl = buildMetadataUrl(defaultVer, session.getProperties().getString("odata:title", true));
                            StringBuilder sb = new StringBuilder();
                            // JSON layout depends on the version. 4.0 uses @odata.context, 3.0
                            // uses odata.metadata with the Edm type appended, and any other
                            // version gives a bare {identifier: value} object.
                            if (json) {
                            	if(defaultVer.equals("4.0")) {
                            		sb.append("{\"@odata.context\":\"").append(baseUrl).append("\",").append("\"value\":").append(ODataJsonWriter.quote(shortName)).append("}");
	                            } else if(defaultVer.equals("3.0")) {
	                                sb.append("{\"odata.metadata\":\"").append(baseUrl).append(edmType).append("\",").append("\"value\":").append(ODataJsonWriter.quote(shortName)).append("}");
                                } else{
	                                sb.append("{").append(ODataJsonWriter.quote(identifier)).append(":").append(ODataJsonWriter.quote(shortName)).append("}");
                                }
	                        } else {
	                        	// Atom supports single values only for 2.0 and 3.0, as one typed
	                        	// XML element. A 4.0 Atom request gets 415 instead.
	                        	if(defaultVer.equals("3.0") || defaultVer.equals("2.0")) {
	                       		    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	                        	    sb.append("<d:").append(identifier).append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
	                                sb.append(" m:type=\"").append(edmType).append("\">").append(Values.encode(shortName)).append("</d:").append(identifier).append(">");
	                        	} else if (defaultVer.equals("4.0")) {
		                            HostContext.getCurrent().getResponse().setStatus(415);
				                    throw new ActionException("UnsupportedMediaType", "A supported MIME type could not be found that matches the acceptable MIME types for the request.");
	                            }
	                        }
                            session.responseWriter.write(PlatformUtils.toBytes(sb.toString()));
                            session.responseWriter.flush(); 
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in writing, including the errors raised above, is rethrown with its
            // text under rsb:dataservices.
            throw new ActionException("rsb:dataservices", ExceptionText.getText(e));
        }
    }

    /**
     * Builds the metadata link for single-value replies. A URL containing .rsc is cut just after
     * .rsc and given a trailing slash, and $metadata# is appended. Only version 4.0 adds the
     * request path, without its leading slash. Example: base/api.rsc/Customers('1')/Name with 4.0
     * gives base/api.rsc/$metadata#Customers('1')/Name. Without a host request, the URL is empty
     * and the fallback serves as the path.
     */
    static String buildMetadataUrl(String version, String fallback) {
        HttpRequestInfo request = HostContext.getCurrent() == null ? null : HostContext.getCurrent().getRequest();
        String url = "";
        String path = fallback;
        if (null != request) {
            url = request.getUrl();
            path = request.getRequestPath();
        }

        int i = url.indexOf(".rsc");
        if (i > -1) {
            url = url.substring(0, i + 4) + "/";
        }

        String fixedURL = url + "$metadata#";

        if(version != null && version.equals("4.0")){
        	if(path.startsWith("/")) {
        		return fixedURL += path.substring(1);
        	} else {
        		return fixedURL += path;
        	}
        } else {
	        return fixedURL;
        }
    }

    /**
     * Maps a URL segment to an operation file. Square brackets are dropped and the result is
     * compared case-insensitively with the configured names, skipping blank ones; an unmatched
     * segment is an error. With no operations configured, the segment's table name plus .rsd is
     * used, so [Customers] becomes Customers.rsd through getTableName.
     */
    private static String resolveTablePath(ActionContext request, String op) throws ActionException {
	    if (PlatformUtils.isBlank(op)) {
	        return "";
		}

	    String resolved = op.replace("[", "").replace("]", "");
	    int opCount = request.getValueCount("ds:operation");
	    if (opCount > 0) {
	        for (int i = 0; i < opCount; i++) {
		        String name = request.getValueAt("ds:name", i);
	        	if (PlatformUtils.isBlank(name)) continue;
		        if (resolved.equalsIgnoreCase(name)) {
                    op = request.getValueAt("ds:operation", i);
                    return op;
		        }
	        }
            throw new ActionException("DataServices", "Resource not found for the segment '" + op + "'");
	    } else {
            return PlatformUtils.getTableName(op) + ".rsd";
	    }
	}

    /**
     * Case-insensitive mapping from a column data type to an Edm type name. Both date and datetime
     * give Edm.DateTime, and null or unlisted types give Edm.String.
     */
    static String toEdmType(String dataType) {
	    if (dataType == null) return "Edm.String";

	    dataType = dataType.toLowerCase();

	    if (dataType.equals("string")) {
	        return  "Edm.String";
	    } else if (dataType.equals("datetime") || dataType.equals("date")) {
	        return "Edm.DateTime";
	    } else if (dataType.equals("int") || dataType.equals("integer")) {
	        return "Edm.Int32";
	    } else if (dataType.equals("long")) {
	        return "Edm.Int64";
	    } else if (dataType.equals("bool") || dataType.equals("boolean")) {
	        return "Edm.Boolean";
	    } else if (dataType.equals("double")) {
	        return "Edm.Double";
	    } else if (dataType.equals("decimal")) {
	        return "Edm.Decimal";
	    } else if (dataType.equals("binary") || dataType.equals("base64binary") || dataType.equals("hexbinary")) {
	        return "Edm.Binary";
		}

	    return "Edm.String";
	}

	/**
	 * Pushes one output row per entry. Tables come first, then rsb actions as FunctionImport, then
	 * rse events, each group sorted by name. Table rows get their type and kind from
	 * loadTableInfo. Event rows show a .rse suffix on the name but not on the url.
	 */
	private static void writeOperationLinks(ActionContext request, TreeMap<String,String> operations, TreeMap<String, String> rsb, TreeMap<String,String> rse) throws ActionException {
		for (String popname: operations.keySet()) {
			String opname = operations.get(popname);
			try {
				request.getOutputItem().setValue("odata:name", popname);
	            request.getOutputItem().setValue("odata:url", popname);
	
	       		loadTableInfo(request, opname);
	            request.pushItem(null, null);
			} catch (ActionException ex) {
				throw new ActionException("rsb:dataservices",ex.getMessage());
			}
        }
        for (String popname: rsb.keySet()) {
        	try {
				request.getOutputItem().setValue("odata:name", popname);
	            request.getOutputItem().setValue("odata:kind", "FunctionImport");
	            request.getOutputItem().setValue("odata:url", popname);
	            
	            request.pushItem(null, null);
			} catch (ActionException ex) {
				throw new ActionException("rsb:dataservices",ex.getMessage());
			}
        }
        for (String popname: rse.keySet()) {
            try {
				request.getOutputItem().setValue("odata:name", popname + ".rse");
	            request.getOutputItem().setValue("odata:kind", "Event");
	            request.getOutputItem().setValue("odata:url", popname);
	            
	            request.pushItem(null, null);
			} catch (ActionException ex) {
				throw new ActionException("rsb:dataservices",ex.getMessage());
			}
        }
	}

    /**
     * Pushes one row per table, with the column attributes as parallel # lists kept in the same
     * index order. A column's label replaces its name when present, and nulls become empty
     * strings. Each rsb action then gets one row with its parameters listed the same way and a
     * type of action.
     */
    private static void writeTableMetadata(ActionContext request, String schema, TreeMap<String,String> operations, TreeMap<String, String> rsb) throws ActionException {
		for (String popname: operations.keySet()) {
		    String opname = operations.get(popname);

		   	TableInfo info = loadTableInfo(request, opname);

		   	request.getOutputItem().setValue("odata:container", schema);
			request.addValue("odata:table", popname);				
           	request.addValue("odata:methods", info.methods);

		    for (int i =0; i < info.columns.size(); i++) {
		        TableInfo.Column ci = info.columns.get(i);
   	            request.addValue("odata:cname#", PlatformUtils.orDefault(PlatformUtils.isBlank(ci.label) ? ci.name : ci.label, ""));
	            request.addValue("odata:cdescription#", PlatformUtils.orDefault(ci.description, ""));
	            request.addValue("odata:cdatatype#", PlatformUtils.orDefault(ci.dataType, ""));
	            request.addValue("odata:csize#", PlatformUtils.orDefault(ci.size, ""));
		        request.addValue("odata:iskey#", PlatformUtils.orDefault(ci.isKey, ""));
	            request.addValue("odata:isnullable#", PlatformUtils.orDefault(ci.nullable, ""));
	            request.addValue("odata:relationships#", PlatformUtils.orDefault(ci.relationships, ""));
			}

			request.pushItem(null, null);
		}

        for (String popname: rsb.keySet()) {
			String opname = rsb.get(popname);
           	ResultRow row = request.newItem();
           	row.setValue("name", opname);
	        
           	TableInfo ti = new TableInfo();
			request.invoke("rsbGetInfo", row, ti);
            
			request.getOutputItem().setValue("odata:container", schema);
			request.addValue("odata:action", popname);
            request.addValue("odata:description", ti.description);
          
            for (int i = 0; i < ti.params.size(); i++){
            	ParamInfo pi  = ti.params.elementAt(i);
            	request.addValue("odata:pname#", PlatformUtils.orDefault(pi.name, ""));
            	request.addValue("odata:pdescription#", PlatformUtils.orDefault(pi.description, ""));
            	request.addValue("odata:prequired#", PlatformUtils.orDefault(pi.required, ""));
            	request.addValue("odata:pmode#", PlatformUtils.orDefault(pi.mode, ""));
            	request.addValue("odata:pdefault#", PlatformUtils.orDefault(pi.defaultValue, ""));
            }
            request.addValue("odata:type", "action");
            request.pushItem(null, null);
           }
    }

    /**
     * Asks rsbGetInfo for the operation's description. It adds type and kind to the current output
     * item, so the caller's next pushItem carries them. A typeName containing singleton, in any
     * case, also turns on FormatAsEntry in the visitor's entry formatter.
     */
    private static TableInfo loadTableInfo(ActionContext request, String opname) throws ActionException {
	   	ResultRow row = request.newItem();
        row.setValue("name", opname);

        TableInfo ti = new TableInfo();
		request.invoke("rsbGetInfo", row, ti, request.newItem());

        if(ti.typeName != null && ti.typeName.toLowerCase().contains("singleton")) {
        	request.addValue("odata:type", "singleton");
        	request.addValue("odata:kind", "Singleton");
            Values.applyOption("FormatAsEntry", ((InsightClient)request).getVisitor().entryFormatter);
        } else {
        	request.addValue("odata:type", "table");
			request.addValue("odata:kind", "EntitySet");
        }
        return ti;
    }
    
    /**
     * Keeps only the first path segment and removes a key predicate from the '(' onwards, but only
     * when both parentheses occur. Because splitPath drops quote characters,
     * Customers('John')/Name becomes Customers(John) and then Customers.
     */
    private static String trimSegment(String segment) throws ActionException {
        String[] parts = splitPath(segment);
        if (parts != null && parts.length > 0) {
        	segment = parts[0];
        }
       	if (PlatformUtils.isBlank(segment)) return segment;
        //Strip a parenthesized key predicate, if any. example: Customers('John')
        int idx1 = segment.indexOf('(');
        int idx2 = segment.indexOf(')');
        if (idx1 >= 0 && idx2 >= 0) {
        	segment = segment.substring(0, idx1);
        }
        return segment;
   	}

    /**
     * Splits on / outside single or double quotes and drops the quote characters themselves. Each
     * segment is trimmed, blank ones are skipped, and an unclosed quote runs to the end. Example:
     * /A('x/y')//B gives [A(x/y), B].
     */
    private static String[] splitPath(String path) {
        if (PlatformUtils.isBlank(path)) return new String[0];

        Vector parts = new Vector();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        char quoteChar = '\0';
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (quoted) {
                if (c == quoteChar) {
                    quoted = false;
                    quoteChar = '\0';
                } else {
                    sb.append(c);
                }
            }
            else if (c == '"' || c == '\'') {
                quoted = true;
                quoteChar = c;
            }
            else if (c == '/') {
                String added = sb.toString().trim();
                sb = new StringBuilder();
                if (!PlatformUtils.isBlank(added)) parts.add(added);
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            String added = sb.toString().trim();
            if (!PlatformUtils.isBlank(added)) parts.add(added);
        }
        return (String[])parts.toArray(new String[parts.size()]);
    }

}
