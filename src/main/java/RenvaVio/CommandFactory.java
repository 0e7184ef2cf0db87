/*
 * Turns a statement string and a command type into a ready SqlCommand. For text commands, create
 * either keeps the whole text as one unparsed scanner or splits it into one scanner per statement.
 * It builds each command through createCommand and wraps several in a BatchCommand. For call
 * commands it builds a ProcedureCommand whose scanner parses the call body. createCommand picks
 * the command class from the first statement kind the scanner exposes, then initializes, loads and
 * possibly prepares it, and create finally attaches the scanner and command type.
 */
package RenvaVio;

public class CommandFactory implements StatementFactory {
	@Override
	public SqlCommand create(ConnectionProperties3 connection, int commandType,
			String sql) throws Exception {
		SqlCommand command = null;
		SqlScanner scanner = null;
		ParseContext xContext = null;

		boolean proxied = connection.isProxied();

		// Doubles every backslash in the statement text
		if ((!connection.getBoolean("EscapedSQL", true)) && (sql != null)) {
			// Runs only when EscapedSQL is false and sql is non-null; for example the three
			// characters a\b become the four characters a\\b.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sql.length(); i++) {
				char c = sql.charAt(i);
				if (c == '\\')
					sb.append('\\');
				sb.append(c);
			}
			sql = sb.toString();
		}

		// The parse context is shared by split and parseCall below.
		xContext = connection.getParseContext();

		if (commandType == FacebookStatement.COMMAND_TEXT) {
			// Get a parser to parse text sql.
			scanner = null;
			SqlScanner[] sqlScanners = null;
			// With native SQL enabled and ParseSql set to false, the whole text becomes a single
			// unparsed scanner, so multiple statements are not split apart.
			if (connection.isNativeSqlEnabled()
					&& !connection.getBoolean(
							ConfigKey.ParseSql,
							true)) {
				sqlScanners = new SqlScanner[] { new SqlScanner(
						sql, null, StatementKind.UNPARSED) };
			} else {
				sqlScanners = SqlScanner.split(sql, xContext);
			}
			// If split yields no scanners, command stays null and the invalid-statement error
			// below is thrown.
			if (sqlScanners.length == 1) {
				scanner = sqlScanners[0];
				command = createCommand(connection, sqlScanners[0]);
			} else if (sqlScanners.length > 1) {
				// With the multistatements property present and native SQL enabled, all statements
				// go through as one unparsed command; otherwise each piece gets its own command
				// inside a BatchCommand, and the first scanner is the one attached to the batch.
				if (connection
						.hasProperty("multistatements")
						&& connection
								.isNativeSqlEnabled()) {
					scanner = new SqlScanner(
							sql, null, StatementKind.UNPARSED);
					command = createCommand(connection, scanner);

				} else {
					scanner = sqlScanners[0];
					SqlCommand[] commands = new SqlCommand[sqlScanners.length];
					for (int i = 0; i < commands.length; i++)
						commands[i] = createCommand(connection,
								sqlScanners[i]);
					command = new BatchCommand(connection,
							commands);
				}
			}

		} else if (commandType == FacebookStatement.COMMAND_CALL) {
			command = new ProcedureCommand();
			// A call wrapped in braces, such as {call p(1)}, is trimmed and only the text between
			// the braces is parsed; length > 2 requires something between them. Any other text
			// becomes a stored-procedure scanner unchanged.
			if (sql != null && sql.trim().length() > 2
					&& sql.trim().startsWith("{") && sql.trim().endsWith("}")) {
				sql = sql.trim();
				scanner = SqlScanner.parseCall(
						sql.substring(1, sql.length() - 1).trim(), xContext);
			} else {
				scanner = new SqlScanner(sql, null,
						StatementKind.SP);
			}

		}
		// Reached for a command type other than text or call, or when split produced no scanners.
		if (command == null)
			throw ErrorFactory
					.create("CDataStatement",
							"Invalid statement for the command type specified. "
									+ sql, new Object[0]);

		// A recorded parse error is thrown only for non-proxied connections without native SQL,
		// when the statement is not raw and the scanner is not a stored-procedure kind; in every
		// other case the command is returned despite the error.
		if ((!proxied) && (!connection.isNativeSqlEnabled())
				&& (!(scanner.getStatement() instanceof RawStatement))
				&& (scanner != null) && (scanner.getParseError() != null)
				&& (scanner
						.getKind() != StatementKind.SP))
			throw scanner.getParseError();

		// The procedure command gets only this init, not the load and prepare that createCommand
		// performs for text commands.
		command.init(connection);
		command.scanner = scanner;
		command.commandType = commandType;

		return command;
	}

	/**
	 * Tests the scanner in a fixed order: updategrams (only with allowupdategrams on), then cache,
	 * replicate, check-cache, meta-query, transaction, set and drop-cache statements, then
	 * sequence selects, then proxy for proxied connections. Only non-proxied connections reach the
	 * system-view, query and data-change checks. The first match wins, so a scanner exposing
	 * several kinds gets the earliest.
	 */
	public SqlCommand createCommand(
			ConnectionProperties3 connection,
			SqlScanner scanner) throws Exception {

		SqlCommand command = null;
		boolean proxied = connection.isProxied();
		boolean allowupdategrams = connection.getBoolean("allowupdategrams", false);

		// Updategrams are checked before all other statement kinds
		if (allowupdategrams && (scanner.getUpdategram() != null)) {
			command = new UpdategramCommand();
		} else if (scanner.getCacheStatement() != null) {
			command = new CacheCommand();
		} else if (scanner.getReplicateStatement() != null) {
			command = new ReplicateCommand();
		} else if (scanner.getCheckCacheStatement() != null) {
			command = new CheckCacheCommand();
		} else if (scanner.getMetaQuery() != null) {
			command = new MetaQueryCommand();
		} else if (scanner.getTransactionStatement() != null) {
			command = new TransactionCommand();
		} else if (scanner.getSetStatement() != null) {
			command = new SetCommand();
		} else if (scanner.getDropCacheStatement() != null) {
			command = new DropCacheCommand();
		} else if (isSequenceReference(connection,scanner)){
			command = new SequenceCommand();
		} else if (proxied) {
			command = new ProxyCommand();
		} else if (command == null) {
			// The system tables and columns views are tested before the select branch, so a SELECT
			// from them never becomes a plain SelectCommand.
			if (matchesFirstPattern(scanner)) {
				command = new SystemTablesCommand();
			} else if (matchesSecondPattern(scanner)) {
				command = new SystemColumnsCommand();
			} else if (scanner.getCachedQuery() != null) {
				command = new CachedQueryCommand();
			} else if (scanner.getMemoryQuery() != null){
				command = new MemoryQueryCommand();
			} else if (scanner.getUnion() != null) {
				command = new UnionCommand();
			} else if (scanner.getSelect() != null) {
				// For a select, joins win first, then a lone SCOPE_IDENTITY call, then the dual
				// table (only when IncludeDualTable is true); anything else is a SelectCommand.
				if (scanner.getSelect().isJoin()) {
					command = new JoinQueryCommand();
				} else if (isScopeIdentityCall(scanner, scanner.getSelect().getFromTable())) {
					command = new ScopeIdentityCommand();
				} else if (connection.getBoolean("IncludeDualTable", false)
						&& ColumnSizes.isDualTable(null, null, scanner.getSelect().getFromTable())) {
					command = new DualTableCommand();
				} else {
					command = new SelectCommand();
				}
			} else if (scanner.getInsert() != null) {
				command = new InsertCommand();
			} else if (scanner.getUpdate() != null) {
				command = new UpdateCommand();
			} else if ((scanner.getDelete() != null)) {
				command = new DeleteCommand();
			} else if (scanner.getUpsert() != null) {
				command = new UpsertCommand();
			} else if (scanner.getExec() != null) {
				command = new ExecCommand();
			} else if (scanner.getTruncate() != null) {
				command = new TruncateCommand();
			} else if (scanner.getBulkInsert() != null) {
				command = new BulkInsertCommand();
			} else if (scanner.getDrop() != null) {
				command = new DropCommand();
			} else if (scanner.getCreate() != null) {
				if (PlatformUtils.equalsIgnoreCase(scanner
						.getCreate().getObjectType(), "LOCAL VIEW"))
					command = new LocalCommand();
				else
					command = new CreateCommand();
			} else if (scanner.getAlter() != null)
				command = new AlterCommand();
			else if (scanner.getBulkInsert() != null) {
					command = new BulkInsertCommand();
			} else if (connection.getBoolean("autocache", false))
				command = new CachedQueryCommand();
			else if (scanner.isProcedureCall()) {
				command = new ProcedureCommand();
			} else if (scanner.getLocalTable() != null
					|| scanner.getLocalView() != null) {
				command = new LocalCommand();
			} else if (connection.isNativeSqlEnabled()
					|| (scanner.getStatement() instanceof RawStatement)) {
				command = new PassthroughCommand();
			}
		}
		// When nothing matched, an error recorded on the scanner is thrown in preference to the
		// generic invalid-statement error.
		if (command == null) {
			if (scanner.error != null)
				throw scanner.error;
			throw ErrorFactory
					.create("CDataStatement",
							"Invalid statement for the command type specified. "
									+ scanner
											.getSql(), new Object[0]);
		}
		command.init(connection);
		command.load(scanner);
		command.setMode(1);
		// A command is prepared when bit 2 of its flags is clear or the connection always
		// prepares; e.g. flags 3 gives 3 & 2 = 2, so it is skipped unless alwaysPrepare, while
		// flags 1 gives 0 and is prepared.
		if(connection.alwaysPrepare() || (command.getFlags()& 2)==0)
			command.prepare();
		return command;
	}

	/**
	 * True when the select's base table, followed through getTarget, has a non-empty name that
	 * ColumnSizes reports as a sequence; non-select statements and selects without a base table
	 * give false.
	 */
	private static boolean isSequenceReference(ConnectionProperties3 connection,SqlScanner statement) {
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
	 * Matches a select whose FROM table is the empty string (a null one does not match) and whose
	 * single column is a function call named SCOPE_IDENTITY in any letter case.
	 */
	private static boolean isScopeIdentityCall(SqlScanner scanner,
			String fromTable) {
		return (fromTable != null && fromTable.equals("")
				&& scanner.getSelect() != null
                && scanner.getSelect().getColumns().size() == 1 && scanner
				.getSelect().getColumns().get(0) instanceof FunctionCall
                && ((NamedExpression) scanner.getSelect().getColumns()
                .get(0)).getName()
				.toUpperCase().equals("SCOPE_IDENTITY"));
	}

	/**
	 * Both pattern checks read the FROM table of the scanner's generic statement and give false
	 * when there is no statement or no FROM table.
	 */
	private static boolean matchesFirstPattern(SqlScanner scanner){
		if (scanner.getStatement() == null)
			return false;
		String from = scanner.getStatement().getFromTable();

		return (from != null && SystemTables.isTablesView(from));
	}
	private static boolean matchesSecondPattern(SqlScanner scanner){
		if (scanner.getStatement() == null)
			return false;
		String from = scanner.getStatement().getFromTable();

		return (from != null && SystemTables.isColumnsView(from));
	}

}
