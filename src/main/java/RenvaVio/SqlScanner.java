/*
 * Turns SQL text into scanned statements. split cuts a batch at semicolon tokens, builds a
 * tokenizer over each statement's own tokens and hands it to parse, which runs SqlParser and maps
 * the resulting statement class to a StatementKind. Splitting works on tokens, so a semicolon
 * inside a quoted string, a quoted name or a comment never ends a statement. A failure while
 * tokenizing or parsing does not throw: it becomes an UNPARSED scanner that carries the exception.
 * Each scanner keeps its own text, kind and ? parameters, and its typed getters check the kind
 * before they cast.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * One scanned statement: its text, its kind, the parsed statement and the parse error, if any. The
 * getter of each statement kind returns the statement when it is of that kind, else null; the kinds
 * that the parser does not read (CACHE, REPLICATE, transactions, SET, UNION, UPSERT, TRUNCATE,
 * BULK INSERT, DROP, local tables) are always null. USE has no getter: it is a server statement.
 */
class SqlScanner {
    /**
     * Only this statement's trimmed text, not the whole batch, because split passes just its own
     * slice.
     */
    private final String sql;
    private final StatementBase statement;
    private final StatementKind kind;
    /**
     * Starts empty, so a scanner built directly or from an error has no parameters; parse replaces
     * it with its tokenizer's list.
     */
    private List<ParamValue> parameters = new ArrayList<ParamValue>();
    /** The parse error, or null. */
    Exception error;

    public SqlScanner(String sql, StatementBase statement, StatementKind kind) {
        this.sql = sql;
        this.kind = kind;
        // Text given directly as UNPARSED with no statement is wrapped in a RawStatement, so
        // getStatement is not null. A scanner built from a parse error (the private constructor)
        // keeps a null statement.
        this.statement = statement == null && kind == StatementKind.UNPARSED ? new RawStatement(null, sql) : statement;
    }

    /** A statement that does not parse: it has no statement, only its error. */
    private SqlScanner(String sql, Exception error) {
        this.sql = sql;
        this.kind = StatementKind.UNPARSED;
        this.statement = null;
        this.error = error;
    }

    /**
     * Splits the text at the semicolons between statements and parses each statement. A statement
     * that does not parse is returned with its error; empty statements are dropped.
     */
    public static SqlScanner[] split(String sql, ParseContext context) {
        // Null text yields no statements rather than an error. Empty text tokenizes to a lone END
        // and also yields none.
        if (sql == null) return new SqlScanner[0];
        SqlTokenizer all;
        try {
            all = new SqlTokenizer(sql);
        } catch (Exception e) {
            // A tokenizing failure, such as an unclosed quote, fails the whole batch as one
            // UNPARSED scanner holding the full text.
            return new SqlScanner[] { new SqlScanner(sql, e) };
        }
        List<SqlScanner> scanners = new ArrayList<SqlScanner>();
        List<SqlToken> part = new ArrayList<SqlToken>();
        int start = 0;
        for (SqlToken token : all.getTokens()) {
            boolean end = token.type == TokenType.END;
            if (end || token.is(";")) {
                // Positions are 1-based, so position - 1 is the separator's 0-based index and the
                // slice stops before it; END sits at length + 1, which gives the text's end.
                // Example: in "a; b" the ';' at position 2 gives the slice "a" and moves start to
                // 2, and END at 5 gives " b", which trims to "b".
                int stop = Math.min(token.position - 1, sql.length());
                if (!part.isEmpty()) {
                    // Each statement gets its own END at the separator's position, so the parser
                    // stops there and never reads into the next statement.
                    part.add(new SqlToken(TokenType.END, "", token.position));
                    // A fresh tokenizer per statement means ? parameters are numbered from 1 again
                    // within each statement.
                    scanners.add(parse(sql.substring(start, stop).trim(), new SqlTokenizer(sql, part), context));
                }
                part = new ArrayList<SqlToken>();
                // Clamped so that after the final END the start does not pass the text's length.
                start = Math.min(stop + 1, sql.length());
            } else {
                part.add(token);
            }
        }
        return scanners.toArray(new SqlScanner[0]);
    }

    /** Parses "call p(...)", the text of a {call p(...)} escape. */
    public static SqlScanner parseCall(String sql, ParseContext context) {
        try {
            SqlTokenizer t = new SqlTokenizer(sql);
            // The text must open with CALL; otherwise the thrown syntax error is caught below and
            // returned as an UNPARSED scanner.
            if (!t.current().is("CALL")) throw t.error("CALL");
            return parse(sql, t, context);
        } catch (Exception e) {
            return new SqlScanner(sql, e);
        }
    }

    private static SqlScanner parse(String sql, SqlTokenizer t, ParseContext context) {
        try {
            StatementBase s = SqlParser.parseStatement(t, context);
            // The order of the instanceof tests decides the kind. A statement of none of these
            // classes is cast to ExecStatement, where isCall tells CALL from EXEC; a failed cast
            // ends in the catch below as a parse error.
            StatementKind kind = s instanceof SelectStatement ? StatementKind.SELECT
                    : s instanceof InsertStatement ? StatementKind.INSERT
                    : s instanceof UpdateStatement ? StatementKind.UPDATE
                    : s instanceof DeleteNode ? StatementKind.DELETE
                    : s instanceof CreateViewStatement ? StatementKind.CREATE
                    : s instanceof AlterStatement ? StatementKind.ALTER
                    : s instanceof UseCommand ? StatementKind.USE
                    : s instanceof Updategram ? StatementKind.UPDATEGRAM
                    : ((ExecStatement) s).isCall() ? StatementKind.CALL : StatementKind.EXEC;
            SqlScanner scanner = new SqlScanner(sql, s, kind);
            // Shares the tokenizer's parameter list, read once parsing has finished.
            scanner.parameters = t.getParameters();
            return scanner;
        } catch (Exception e) {
            return new SqlScanner(sql, e);
        }
    }

    public String getSql() {
        return sql;
    }

    public StatementKind getKind() {
        return kind;
    }

    public StatementBase getStatement() {
        return statement;
    }

    public Exception getParseError() {
        return error;
    }

    /** The ? parameters of the statement, in order. */
    public List<ParamValue> getParameters() {
        return parameters;
    }

    public boolean isProcedureCall() {
        return kind == StatementKind.CALL;
    }

    public SelectStatement getSelect() {
        // Every getter checks the kind first, so an UNPARSED scanner answers null from all of them
        // even when getStatement holds a RawStatement.
        return kind == StatementKind.SELECT ? (SelectStatement) statement : null;
    }

    public InsertStatement getInsert() {
        return kind == StatementKind.INSERT ? (InsertStatement) statement : null;
    }

    public UpdateStatement getUpdate() {
        return kind == StatementKind.UPDATE ? (UpdateStatement) statement : null;
    }

    public DeleteNode getDelete() {
        return kind == StatementKind.DELETE ? (DeleteNode) statement : null;
    }

    /** The EXEC statement; a CALL is a procedure call instead (isProcedureCall). */
    public ExecStatement getExec() {
        return kind == StatementKind.EXEC ? (ExecStatement) statement : null;
    }

    /** The EXEC or CALL statement. */
    public ExecStatement getProcedure() {
        return kind == StatementKind.EXEC || kind == StatementKind.CALL ? (ExecStatement) statement : null;
    }

    public CreateViewStatement getCreate() {
        return kind == StatementKind.CREATE ? (CreateViewStatement) statement : null;
    }

    public AlterStatement getAlter() {
        return kind == StatementKind.ALTER ? (AlterStatement) statement : null;
    }

    public Updategram getUpdategram() {
        return kind == StatementKind.UPDATEGRAM ? (Updategram) statement : null;
    }

    /**
     * parse never assigns a kind for these, so they answer null whatever the statement.
     */
    public StatementBase getCacheStatement() { return null; }
    public StatementBase getReplicateStatement() { return null; }
    public StatementBase getCheckCacheStatement() { return null; }
    public StatementBase getMetaQuery() { return null; }
    public StatementBase getTransactionStatement() { return null; }
    public StatementBase getSetStatement() { return null; }
    public StatementBase getDropCacheStatement() { return null; }
    public StatementBase getCachedQuery() { return null; }
    public StatementBase getMemoryQuery() { return null; }
    public StatementBase getUnion() { return null; }
    public StatementBase getUpsert() { return null; }
    public StatementBase getTruncate() { return null; }
    public StatementBase getBulkInsert() { return null; }
    public StatementBase getDrop() { return null; }
    public StatementBase getLocalTable() { return null; }
    public StatementBase getLocalView() { return null; }
}
