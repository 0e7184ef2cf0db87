package RenvaVio;

/**
 * Builds the SqlCommand for a statement text. Command type 1 is text SQL and 4 is a procedure
 * call; any other type ends in the "Invalid statement" error.
 */
public class CommandFactory implements StatementFactory {
	@Override
	public SqlCommand create(ConnectionProperties3 aConnectionProperties3, int nCommandType,
			String sSql) throws Exception {
		SqlCommand oCommand = null;
		SqlScanner aSqlScanner = null;
		ParseContext xContext = null;

		boolean proxied = aConnectionProperties3.isProxied();

		// Doubles every backslash in the statement text
		if ((!aConnectionProperties3.getBoolean("EscapedSQL", true)) && (sSql != null)) {
			// Runs only when EscapedSQL is false (it defaults to true). For example, a\b becomes
			// a\\b.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sSql.length(); i++) {
				char c = sSql.charAt(i);
				if (c == '\\')
					sb.append('\\');
				sb.append(c);
			}
			sSql = sb.toString();
		}

		xContext = aConnectionProperties3.getParseContext();

		if (nCommandType == 1) {
			// Get a parser to parse text sql.
			aSqlScanner = null;
			SqlScanner[] sqlScanners = null;
			// With native SQL on and ParseSql off, the whole text is kept as one unparsed scanner,
			// so a multi-statement text is never split.
			if (aConnectionProperties3.isNativeSqlEnabled()
					&& !aConnectionProperties3.getBoolean(
							ConfigKey.ParseSql,
							true)) {
				sqlScanners = new SqlScanner[] { new SqlScanner(
						sSql, null, StatementKind.UNPARSED) };
			} else {
				sqlScanners = SqlScanner.split(sSql, xContext);
			}
			// If split yields no scanners, oCommand stays null and the invalid-statement error
			// below is thrown.
			if (sqlScanners.length == 1) {
				aSqlScanner = sqlScanners[0];
				oCommand = createCommand(aConnectionProperties3, sqlScanners[0]);
			} else if (sqlScanners.length > 1) {
				// With the multistatements property and native SQL, the whole text runs as one
				// unparsed statement instead of a batch.
				if (aConnectionProperties3
						.hasProperty("multistatements")
						&& aConnectionProperties3
								.isNativeSqlEnabled()) {
					aSqlScanner = new SqlScanner(
							sSql, null, StatementKind.UNPARSED);
					oCommand = createCommand(aConnectionProperties3, aSqlScanner);

				} else {
					// The batch carries the first statement's scanner, and each part gets its own
					// command.
					aSqlScanner = sqlScanners[0];
					SqlCommand[] oCommands = new SqlCommand[sqlScanners.length];
					for (int i = 0; i < oCommands.length; i++)
						oCommands[i] = createCommand(aConnectionProperties3,
								sqlScanners[i]);
					oCommand = new BatchCommand(aConnectionProperties3,
							oCommands);
				}
			}

		} else if (nCommandType == 4) {
			oCommand = new ProcedureCommand();
			// Text wrapped in braces, such as "{call p(?)}", is parsed as a call from "call p(?)".
			// Anything else is kept as an SP scanner without parsing.
			if (sSql != null && sSql.trim().length() > 2
					&& sSql.trim().startsWith("{") && sSql.trim().endsWith("}")) {
				sSql = sSql.trim();
				aSqlScanner = SqlScanner.parseCall(
						sSql.substring(1, sSql.length() - 1).trim(), xContext);
			} else {
				aSqlScanner = new SqlScanner(sSql, null,
						StatementKind.SP);
			}

		}
		if (oCommand == null)
			throw ErrorFactory
					.create("CDataStatement",
							"Invalid statement for the command type specified. "
									+ sSql, new Object[0]);

		// A parse error is raised only for a statement that is not proxied, not native, not raw
		// and not SP. Otherwise the command keeps the scanner despite the error.
		if ((!proxied) && (!aConnectionProperties3.isNativeSqlEnabled())
				&& (!(aSqlScanner.getStatement() instanceof RawStatement))
				&& (aSqlScanner != null) && (aSqlScanner.getParseError() != null)
				&& (aSqlScanner
						.getKind() != StatementKind.SP))
			throw aSqlScanner.getParseError();

		oCommand.init(aConnectionProperties3);
		oCommand.scanner = aSqlScanner;
		oCommand.commandType = nCommandType;

		return oCommand;
	}

	/**
	 * Picks the command class from the first matching statement kind, so this order decides the
	 * class when a scanner matches several kinds. If nothing matches, it throws the scanner's own
	 * error, or else the invalid-statement error.
	 */
	public SqlCommand createCommand(
			ConnectionProperties3 aConnectionProperties3,
			SqlScanner aSqlScanner) throws Exception {

		SqlCommand aCommand = null;
		boolean proxied = aConnectionProperties3.isProxied();
		boolean allowupdategrams = aConnectionProperties3.getBoolean("allowupdategrams", false);

		// Updategrams are checked before all other statement kinds
		if (allowupdategrams && (aSqlScanner.getUpdategram() != null)) {
			aCommand = new UpdategramCommand();
		} else if (aSqlScanner.getCacheStatement() != null) {
			aCommand = new CacheCommand();
		} else if (aSqlScanner.getReplicateStatement() != null) {
			aCommand = new ReplicateCommand();
		} else if (aSqlScanner.getCheckCacheStatement() != null) {
			aCommand = new CheckCacheCommand();
		} else if (aSqlScanner.getMetaQuery() != null) {
			aCommand = new MetaQueryCommand();
		} else if (aSqlScanner.getTransactionStatement() != null) {
			aCommand = new TransactionCommand();
		} else if (aSqlScanner.getSetStatement() != null) {
			aCommand = new SetCommand();
		} else if (aSqlScanner.getDropCacheStatement() != null) {
			aCommand = new DropCacheCommand();
		} else if (isSequenceReference(aConnectionProperties3,aSqlScanner)){
			aCommand = new SequenceCommand();
		} else if (proxied) {
			aCommand = new ProxyCommand();
		} else if (aCommand == null) {
			if (matchesFirstPattern(aSqlScanner)) {
				aCommand = new SystemTablesCommand();
			} else if (matchesSecondPattern(aSqlScanner)) {
				aCommand = new SystemColumnsCommand();
			} else if (aSqlScanner.getCachedQuery() != null) {
				aCommand = new CachedQueryCommand();
			} else if (aSqlScanner.getMemoryQuery() != null){
				aCommand = new MemoryQueryCommand();
			} else if (aSqlScanner.getUnion() != null) {
				aCommand = new UnionCommand();
			} else if (aSqlScanner.getSelect() != null) {
				if (aSqlScanner.getSelect().isJoin()) {
					aCommand = new JoinQueryCommand();
				} else if (isScopeIdentityCall(aSqlScanner, aSqlScanner.getSelect().getFromTable())) {
					aCommand = new ScopeIdentityCommand();
				} else if (aConnectionProperties3.getBoolean("IncludeDualTable", false)
						&& ColumnSizes.isDualTable(null, null, aSqlScanner.getSelect().getFromTable())) {
					aCommand = new DualTableCommand();
				} else {
					aCommand = new SelectCommand();
				}
			} else if (aSqlScanner.getInsert() != null) {
				aCommand = new InsertCommand();
			} else if (aSqlScanner.getUpdate() != null) {
				aCommand = new UpdateCommand();
			} else if ((aSqlScanner.getDelete() != null)) {
				aCommand = new DeleteCommand();
			} else if (aSqlScanner.getUpsert() != null) {
				aCommand = new UpsertCommand();
			} else if (aSqlScanner.getExec() != null) {
				aCommand = new ExecCommand();
			} else if (aSqlScanner.getTruncate() != null) {
				aCommand = new TruncateCommand();
			} else if (aSqlScanner.getBulkInsert() != null) {
				aCommand = new BulkInsertCommand();
			} else if (aSqlScanner.getDrop() != null) {
				aCommand = new DropCommand();
			} else if (aSqlScanner.getCreate() != null) {
				if (PlatformUtils.equalsIgnoreCase(aSqlScanner
						.getCreate().getObjectType(), "LOCAL VIEW"))
					aCommand = new LocalCommand();
				else
					aCommand = new CreateCommand();
			} else if (aSqlScanner.getAlter() != null)
				aCommand = new AlterCommand();
			else if (aSqlScanner.getBulkInsert() != null) {
					aCommand = new BulkInsertCommand();
			} else if (aConnectionProperties3.getBoolean("autocache", false))
				aCommand = new CachedQueryCommand();
			else if (aSqlScanner.isProcedureCall()) {
				aCommand = new ProcedureCommand();
			} else if (aSqlScanner.getLocalTable() != null
					|| aSqlScanner.getLocalView() != null) {
				aCommand = new LocalCommand();
			} else if (aConnectionProperties3.isNativeSqlEnabled()
					|| (aSqlScanner.getStatement() instanceof RawStatement)) {
				aCommand = new PassthroughCommand();
			}
		}
		if (aCommand == null) {
			if (aSqlScanner.error != null)
				throw aSqlScanner.error;
			throw ErrorFactory
					.create("CDataStatement",
							"Invalid statement for the command type specified. "
									+ aSqlScanner
											.getSql(), new Object[0]);
		}
		aCommand.init(aConnectionProperties3);
		aCommand.load(aSqlScanner);
		aCommand.setMode(1);
		// prepare() runs when alwaysPrepare is set or flag bit 2 is clear. For example, flags 3
		// skip it unless alwaysPrepare is set.
		if(aConnectionProperties3.alwaysPrepare() || (aCommand.getFlags()& 2)==0)
			aCommand.prepare();
		return aCommand;
	}

	/**
	 * True only for a SELECT whose table target has a non-empty name that ColumnSizes reports as a
	 * sequence.
	 */
	private static boolean isSequenceReference(ConnectionProperties3 aConnectionProperties,SqlScanner statement) {
		if (statement.getSelect() != null){
			TableRef baseTable = statement.getSelect().getTable();
			if (baseTable != null){
				TableRef tableCall = baseTable.getTarget();
				String tableName = tableCall.getName();
				if (!PlatformUtils.isEmpty(tableName)
						&& ColumnSizes
						.isSequence(tableCall.getCatalog(), tableCall.getSchema(), tableName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches a single-column SELECT of a function named SCOPE_IDENTITY (any case) whose FROM
	 * table name is empty but not null.
	 */
	private static boolean isScopeIdentityCall(SqlScanner aSqlScanner,
			String fromTable) {
		return (fromTable != null && fromTable.equals("")
				&& aSqlScanner.getSelect() != null
                && aSqlScanner.getSelect().getColumns().size() == 1 && aSqlScanner
				.getSelect().getColumns().get(0) instanceof FunctionCall
                && ((NamedExpression) aSqlScanner.getSelect().getColumns()
                .get(0)).getName()
				.toUpperCase().equals("SCOPE_IDENTITY"));
	}

	/**
	 * True when the statement reads from the tables view; the next method does the same for the
	 * columns view.
	 */
	private static boolean matchesFirstPattern(SqlScanner aSqlScanner){
		if (aSqlScanner.getStatement() == null)
			return false;
		String from = aSqlScanner.getStatement().getFromTable();

		return (from != null && SystemTables.isTablesView(from));
	}
	private static boolean matchesSecondPattern(SqlScanner aSqlScanner){
		if (aSqlScanner.getStatement() == null)
			return false;
		String from = aSqlScanner.getStatement().getFromTable();

		return (from != null && SystemTables.isColumnsView(from));
	}

}
