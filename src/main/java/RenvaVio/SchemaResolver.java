package RenvaVio;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;

/**
 * Loads schema objects from all possible locations and runs them.
 */
public class SchemaResolver {
	// ------------------------
	// Flags
	// ------------------------

	/**
	 * Source file or metadata source.
	 */
	public static final int FLAG_SOURCE		= 0x01;
	/**
	 * Schema.
	 */
	public static final int FLAG_SCHEMA		= 0x02;
	/**
	 * Metaschema.
	 */
	public static final int FLAG_META		= 0x04;
	/**
	 * Resolve schema objects as usual.
	 */
	public static final int FLAG_DEFAULT	= FLAG_SOURCE;

	//----------------------
	// members
	//----------------------

	private volatile SchemaEngine engine;
	private SchemaCatalog schema;
	private DataAccess dataAccess;
	private ConnectionProperties3 settings;
	private FacebookConnection connection;
	private String defaultDirectory;

	private Object lock = new Object();
	private Logger logger;

	/**
	 * Initializes the instance.
	 * @param connection
	 * @param dataAccess
	 */
	public SchemaResolver(FacebookConnection connection, DataAccess dataAccess) {
		this.connection = connection;
		this.settings = connection.getSettings();
		this.dataAccess = dataAccess;
		this.logger = settings == null ? null : settings.getLogger();
	}

	/**
	 * Gets schema engine, sets the ServerSession properties and pre-caches parameters.
	 * @param statement
	 * @param visitor
	 * @return
	 * @throws ActionException
	 */
	public DataSession execute(StatementRequest statement, ResultCollector visitor) throws ActionException {
        // The engine is built once, under the lock, by whichever call finds it missing; only that
        // call reuses the session made alongside the engine, and every other call gets a new
        // session from createSession.
        DataSession session = null;
        if(this.engine == null) {
			synchronized(this.lock) {
				if(this.engine == null) {
					SchemaEngine newEngine = createEngine(this.settings);
					session = newEngine.createDefaultOperations();

					// collect garbage
					newEngine.cachedSession = null;
					this.engine = newEngine;
				}
			}
        }

        if(session == null) {
        	session = this.engine.createSession();
        }

		// The session must be a DataServiceRequest; any other type fails here with a
		// ClassCastException.
		ServerSession serverSession = ((DataServiceRequest)session).getServerSession();

		serverSession.options.isProvider = true;
		serverSession.options.isShared = true;

        // The provider finds either the live connection or the connection properties under the
        // same "connection" attribute, depending on this setting.
        if(this.settings.getBoolean(ConfigKey.UseICoreConnectionInProvider, false)) {
        	serverSession.setAttribute("connection", this.connection);
        }
        else {
            serverSession.setAttribute("connection", this.settings);
        }
        serverSession.setAttribute("dataaccess", this.dataAccess);

        Logger logger = this.settings == null ? null : this.settings.getLogger();

		serverSession.setAttribute("logger", logger);
		serverSession.setAttribute("statestore", new StateStore(logger));

		if(statement != null) {
	        serverSession.setAttribute("statement", statement.getStatement());

	        StatementQuery query = statement.getQuery();
	        // The session gets a clone of the query definition rather than the definition held by
	        // the query; with no query, "query" is null and "queryid" is the empty string.
	        QueryDefinition queryDef = query == null ? null : query.getQueryDefinition().clone();

	        serverSession.setAttribute("query", queryDef);
	        serverSession.setAttribute("parameters", statement.getParameters());
	        serverSession.setAttribute("behavior", Integer.valueOf(statement.getBehavior()));
	        serverSession.setAttribute("queryid", query == null ? "" : query.getId());

	        // The connection and parameter handlers are registered only when a statement is given.
	        HandlerUtil.register(
	        	serverSession,
	        	new RequestHandler[] {
	        		new ConnectionHandler(getSettings()),

	        		// cached or button event parameters
	        		new ParameterHandler(queryDef, statement.getParameters(), statement.getBehavior())
	        	}
	        );
		}

		if(visitor != null) {
			serverSession.addListener(new ResultCollectorListener(visitor));
		}

		// request headers, including the HTTP method
		Hashtable headers = statement == null ? null : statement.getHeaders();

		// HeaderUtil.apply always receives a table, even when there is no statement or it has no
		// headers.
		if(headers == null) {
			headers = new Hashtable();
		}

		if(statement != null) {
			// This writes into the statement's own header table. Codes 0 to 4 set the method name;
			// any other code leaves an existing "@x-http-method" entry as it was.
			switch(statement.getHttpMethod()) {
				case 0:
					headers.put("@x-http-method", "GET");
					break;
				case 1:
					headers.put("@x-http-method", "POST");
					break;
				case 2:
					headers.put("@x-http-method", "MERGE");
					break;
				case 3:
					headers.put("@x-http-method", "DELETE");
					break;
				case 4:
					headers.put("@x-http-method", "GETDELETED");
					break;
				default:
					break;
			}
		}

		HeaderUtil.apply(serverSession, headers);

        return session;
	}

	/**
	 * Gets a data access method.
	 * @return
	 */
	public DataAccess getDataAccess() {
		return this.dataAccess;
	}

	/**
	 * Gets connection properties used by this class.
	 * @return a <code>ConnectionProperties3</code> instance.
	 */
	public ConnectionProperties3 getSettings() {
		return this.settings;
	}

	/**
	 * Gets schema from provider.
	 * @return
	 * @throws ActionException
	 */
	public SchemaCatalog getSchema() throws ActionException {
		// The catalog is chosen once and cached, so later changes to the schema settings have no
		// effect on this instance.
		if(this.schema != null) {
			return this.schema;
		}

		synchronized(this.lock) {
			if(this.schema == null) {
				String providerType;

				// if provider supports multiple schemas then ignore schema name
				// and use the default
				if(this.settings.isSupported(ConfigKey.SupportsMultipleSchemas)) {
					providerType = "Facebook";
				}
				else {
					providerType = getSettings().getDefaultSchemaName();

					if(PlatformUtils.isNullOrEmpty(providerType)) {
						providerType = "Facebook";
					}
				}

				this.schema = SchemaCatalog.forProvider(providerType);
			}

			return this.schema;
		}
	}

	/**
	 * Resolves and locates a schema object.
	 * @param path Could be a local path or a relative path to either a directory or a zip file.
	 * @return Information about object or <code>null</code> if object could not be found.
	 * @throws ActionException
	 */
	public ObjectInfo resolveObject(String path) throws ActionException {
		return resolveObjectFlags(path, FLAG_SOURCE | FLAG_META | FLAG_SCHEMA);
	}

	/**
	 * Resolves and locates a schema object.
	 * @param path Could be a local path or a relative path to either a directory or a zip file.
	 * @param flags Combination of the FLAG_ values that selects where to look.
	 * @return Information about object or <code>null</code> if object could not be found.
	 * @throws ActionException
	 */
	public ObjectInfo resolveObjectFlags(String path, int flags) throws ActionException {
		// A null or empty path returns null without logging.
		if(PlatformUtils.isNullOrEmpty(path)) return null;

		ObjectInfo info = new ObjectInfo();

		// parse file name and folder path
		File file = null;
		try {
			file = new File(path);

			info.name = file.getName();

			String dir = file.getParent();

			// A bare name is looked up in the default directory, a relative folder is resolved
			// against it, and an absolute folder is used as is.
			if(PlatformUtils.isNullOrEmpty(dir)) {
				info.directory = getDefaultDirectory();
			}
			else {
				// check if path is already absolute
				if(file.isAbsolute()) {
					info.directory = dir;
				}
				else {
					info.directory = PlatformUtils.resolvePath(getDefaultDirectory(), dir, false);
				}
			}
		}
		catch(Exception e) {
			if(this.logger != null) {
			}
			return null;
		}

		// use metaschema from JAR file?
		if((flags & SchemaResolver.FLAG_META) > 0) {
			MetaSchemaSource source = this.settings.getMetaSchemaSource();

			if(source != null) {
				try {
					String xml = source.read(info.name);

					if(!PlatformUtils.isNullOrEmpty(xml)) {
						// Metaschema content has no directory.
						info.directory = null;
						info.source = SchemaResolver.FLAG_META;
						info.content = xml;
						return info;
					}
				}
				catch(Exception e) {
					if(this.logger != null) {
						this.logger.log(
							5,
							"[ |Q-Id]\t[META|Schema] Engine ",
							MessageFormat.format("Warning: {0}", new Object[] { PlatformUtils.getErrorMessage(e) }),
							"META",
							"Schema"
						);
					}

					// A metaschema read failure ends the lookup with null; the other sources are
					// not tried.
					return null;
				}
			}
		}

		// is qry or sbl file available?
		if((flags & SchemaResolver.FLAG_SOURCE) > 0) {
			MetadataSource metadataSource = this.settings.getMetadataSource();

			try {
				String path2 = null;

				// When a metadata source is configured, the file system is never consulted, even
				// if the source has no entry for the name.
				if(metadataSource != null) {
					String content = metadataSource.getValue(info.name, false);

					if(!PlatformUtils.isNullOrEmpty(content)) {
						info.filePath = null;
						info.content = content;
						info.source = SchemaResolver.FLAG_SOURCE;
						return info;
					}
				}
				else {
					path2 = PlatformUtils.combinePath(info.directory, info.name);

					// does the file exist?
					if(PlatformUtils.fileExists(path2)) {
						info.filePath = path2;
						info.content = null;
						info.source = SchemaResolver.FLAG_SOURCE;
						return info;
					}
				}
			}
			catch(Exception e) {
				// A failure here is only logged, and the lookup goes on to the schema catalog.
				if(this.logger != null) {
					this.logger.log(
						5,
						"[ |Q-Id]\t[META|Schema] Engine ",
						MessageFormat.format("Warning: {0}", new Object[] { PlatformUtils.getErrorMessage(e) }),
						"META",
						"Schema"
					);
				}
			}
		}

		// is schema object available?
		if((flags & SchemaResolver.FLAG_SCHEMA) > 0) {
			String symbol = getSchema().getSchema(info.name);

			if(!PlatformUtils.isNullOrEmpty(symbol)) {
				info.filePath = null;
				info.content = symbol;
				info.source = SchemaResolver.FLAG_SCHEMA;
				return info;
			}
		}

		// not found!
		if(this.logger != null) {
			String uPath = null;

			try {
				// The log shows the unescaped name, or the raw name when unescaping fails.
				uPath = PlatformUtils.unescapeName(info.name);
			}
			catch(IOException e) {
				uPath = info.name;
			}

			this.logger.log(
				5,
				"[ |Q-Id]\t[META|Schema] Engine ",
				MessageFormat.format("Invalid object name '{0}'", new Object[] { uPath }),
				"META",
				"Schema"
			);
		}

		return null;
	}

	/**
	 * Gets a list of set values.
	 * @param path
	 * @param flags
	 * @return
	 * @throws ActionException
	 */
	public ResultRow readSetValues(String path, int flags) throws ActionException {
		// The object is resolved from all three locations whatever flags are passed. Here flags
		// only decide whether set values are read at all.
		ObjectInfo info = resolveObject(path);
		ResultRow values = ResultUtil.emptyRow();

		// When FLAG_SOURCE is missing or the object is not found, the result is an empty row.
		if(info != null && (flags & SchemaResolver.FLAG_SOURCE) > 0) {
			ObjectReader reader = this.buildObjectReader(info);

			if(reader != null && reader.root != null) {
				// look for sets
				for(int k = 0; k < reader.root.getChildCount(); k++) {
					ElementNode set = reader.root.getChild(k);

					if(set != null && set.definition instanceof ScopeEntry) {
						// look for scopes and values
						for(int j = 0; j < set.getChildCount(); j++) {
							ElementNode element = set.getChild(j);

							if(element != null && element.definition instanceof ValueNode) {
								String name = null, value = null;

								// attribute for value + attribute for name
								for(Object abstractNode : element.attributes) {
									if(abstractNode instanceof AttributeNode) {
										AttributeNode node = (AttributeNode)abstractNode;

										if(PlatformUtils.isEqual("attr", node.getName())) {
											name = node.getValue();
										}
										else if(PlatformUtils.isEqual("value", node.getName())) {
											value = node.getValue();
										}
									}
								}

								// A value needs a non-empty name but may be empty. Keys are "set:"
								// plus the name, and a later duplicate name overwrites an earlier
								// one.
								if(!PlatformUtils.isNullOrEmpty(name) && value != null) {
									// only the attributes 'attr' and 'value' are taken
									values.setValue("set:" + name, value);
								}
							}
						}
					}
				}
			}
		}

		return values;
	}

	/**
	 * Gets data from metadata scope.
	 * @param information
	 * @return
	 * @throws Exception
	 */
	public List<ResultRow> queryMetadata(ObjectInfo information) throws Exception {
		// The "@info" entry marks the run as a metadata request; rows arrive through the collector
		// listener that execute registers.
		Hashtable statement = new Hashtable();
		statement.put("@info", "1");
		ResultCollector resultCollector = new ResultCollector();
		runObject(
				execute(StatementRequest.create(null, statement), resultCollector),
				information);
		return resultCollector.getResults();
	}

	/**
	 * Runs a statement.
	 * @param session
	 * @param information
	 * @throws ActionException
	 */
	public void runObject(DataSession session, ObjectInfo information) throws ActionException {
		// Empty content means the object is a file that the session runs by path. Otherwise the
		// content is parsed in memory under the object's directory and name.
		if(PlatformUtils.isNullOrEmpty(information.content)) {
			session.runFile(information.filePath);
		}
		else {
		  ObjectReader objectReader = new ObjectReader(null);

		  ServerSession schemaVisitor = ((DataServiceRequest)session).getServerSession();

		  objectReader.load(
			information.directory, information.name, information.content, null, null);
		  objectReader.execute(schemaVisitor);
		}
	}

	/**
	 * Runs a statement.
	 * @param session
	 * @param objectTree
	 * @throws ActionException
	 */
	public void runStatement(DataSession session, InsightAction objectTree) throws ActionException {
		session.run(objectTree);
	}

	/**
	 * Runs a statement with additional parameters.
	 * @param session
	 * @param information
	 * @param extraParameters
	 * @throws ActionException
	 */
	public void runObjectWithHeaders(DataSession session, ObjectInfo information, Hashtable extraParameters) throws ActionException {
		// Extra headers are applied before the run so that it sees them; null skips this step.
		if(extraParameters != null) {
			HeaderUtil.apply(((DataServiceRequest)session).getServerSession(),
					extraParameters);
		}

		runObject(session, information);
	}

	/**
	 * Runs a statement with additional parameters.
	 * @param session
	 * @param objectTree
	 * @param extraParameters
	 * @throws ActionException
	 */
	public void runStatementWithHeaders(DataSession session, InsightAction objectTree, Hashtable extraParameters) throws ActionException {
		if(extraParameters != null) {
			HeaderUtil.apply(((DataServiceRequest)session).getServerSession(),
					extraParameters);
		}

		runStatement(session, objectTree);
	}

	/**
	 * Gets a result for a schema object.
	 * @param symbol
	 * @param information
	 * @param statement
	 * @param resultHandler
	 * @return
	 * @throws ActionException
	 */
	ExecutionResult createObjectResult(DataSession symbol,
			ObjectInfo information, Hashtable statement, ResultHandler resultHandler) throws ActionException {
		DataServiceRequest o = (DataServiceRequest)symbol;

		// Same choice between file and content as in runObject.
		if(PlatformUtils.isNullOrEmpty(information.content)) {
			ObjectReader objectReader = new ObjectReader(information.filePath);
			objectReader.parse();

			return ExecutionResult.create(o, objectReader, null, statement, resultHandler, true);
		}
		else {
			ObjectReader objectReader = new ObjectReader(null);

			objectReader.load(
				information.directory, information.name, information.content, null, null);

			return ExecutionResult.create(o, objectReader, null, statement, resultHandler, true);
		}
	}

	/**
	 * Gets a result for a schema object.
	 * @param symbol
	 * @param objectTree
	 * @param statement
	 * @param resultHandler
	 * @return
	 * @throws ActionException
	 */
	ExecutionResult createStatementResult(DataSession symbol,
			InsightAction objectTree, Hashtable statement,
			ResultHandler resultHandler) throws ActionException {
		DataServiceRequest o = (DataServiceRequest)symbol;

		return ExecutionResult.create(o, objectTree, null, statement, resultHandler, true);
	}

	/**
	 * Compiles an object from a reader.
	 * @param information
	 * @return
	 * @throws ActionException
	 */
	ObjectReader buildObjectReader(ObjectInfo information) throws ActionException {
		ObjectReader objectReader = null;

		if(information != null) {
			// Here any non-null content, even an empty string, wins over the file path, whereas
			// runObject and createObjectResult treat empty content as absent. The result is null
			// when information is null or has neither content nor path.
			if(information.content != null) {
				objectReader = new ObjectReader(null);
				objectReader.load(
					information.directory, information.name, information.content, null, null);
			}
			else if(information.filePath != null) {
				// ignore file content if file is just a SQL string
				// and get SQL string for a file
				if(PlatformUtils.isSqlString(information.filePath)) {
					String sql = PlatformUtils.getSqlString(information.filePath);

					// wrap SQL script
					objectReader = new ObjectReader(null);
					objectReader.useFile = false;
					objectReader.load(null, sql, Values.toValues(sql), null, null);
				}
				else {
					objectReader = new ObjectReader(information.filePath);
					objectReader.parse();
				}
			}
		}

		return objectReader;
	}

	/**
	 * Gets the default directory used as base location of schema objects.
	 * @return
	 */
	private String getDefaultDirectory() {
		// The directory is normalized on the first call and cached; later changes to the settings
		// are ignored.
		if(this.defaultDirectory == null) {
			this.defaultDirectory = PlatformUtils.normalizePath(
				this.settings.getDefaultDirectoryPath(), false
			);
		}

		return this.defaultDirectory;
	}

	/**
	 * Gets a schema engine.
	 * @param settings
	 * @return
	 * @throws ActionException
	 */
	private static SchemaEngine createEngine(ConnectionProperties3 settings) throws ActionException {
		String[] options = settings.getStringArray(ConfigKey.DisableEngineOptimization);

		// Only these two option names are recognized, and any other name is ignored.
		if(options != null) {
			for(String option : options) {
				if(option.equals("ITERATOR_SHALLOW_CLONE_RESULTS")) {
					EngineOptions.setEnabled(40, false);
				}
				else if(option.equals("COMPLEX_RSBSCRIPT")) {
					EngineOptions.setEnabled(41, false);
				}
			}
		}

		// find directory with DLL files
		String dpath = null;

		// The DLL directory is the base directory when it holds DLL files, otherwise "bin" under
		// it when that holds any. On any failure dpath stays null.
		try {
			String basePath = PlatformUtils.getBasePath(settings.getPath());

			if(!PlatformUtils.isNullOrEmpty(basePath)) {
				String binPath = PlatformUtils.combinePath(basePath, "bin");

				// check for DLL files in base or bin directory
				if(PlatformUtils.listFiles(basePath, "*.dll").length != 0) {
					dpath = basePath;
				}
				else if(PlatformUtils.directoryExists(binPath) && PlatformUtils.listFiles(binPath, "*.dll").length != 0) {
					dpath = binPath;
				}
			}
		}
		catch(Exception e) {}

		// get operations for rsbscript parser
		OperationSet rsbOperations = null;
		Class<?> knownOpClass = (Class<?>)settings.getObject(ConfigKey.RSBKnownOperations);

		// use custom parser
		if(knownOpClass != null) {
			try {
				// A custom operations class needs a no-argument constructor; any failure to create
				// it is rethrown as an ActionException.
				rsbOperations = (OperationSet)knownOpClass.newInstance();
			}
			catch(Exception e) {
				throw new ActionException(
					"", PlatformUtils.getErrorMessage(e), e
				);
			}
		}
		else {
			// use default parser
			rsbOperations = createDefaultOperations();
		}

		// Custom and default operation sets are both configured from the settings when they
		// support it.
		if(rsbOperations instanceof ConfigurableOperations) {
			((ConfigurableOperations)rsbOperations).configure(settings);
		}

		return new SchemaEngine(
			null,        			                    // engine
			dpath,       			                    // dll directory
			rsbOperations,                             	// operation reference
			8
		);
	}

	/**
	 * Creates a default set of operations loaded from engine.
	 * @return
	 */
	private static OperationSet createDefaultOperations() {
		return DefaultOperations.create();
	}
}
