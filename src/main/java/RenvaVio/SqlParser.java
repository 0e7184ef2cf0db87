/*
 * Turns a token stream into statement trees. parseStatement chooses a statement parser by the
 * first token, and each one builds its node from shared helpers: parseTable and parseName for
 * names, parseOperand for values, and parseCondition for conditions. The tokenizer is the only
 * shared state. next, accept and expect move it forward, while current and peek only look.
 * Conditions bind NOT tighter than AND, and AND tighter than OR. A SELECT ends with
 * linkQualifiers, which ties each column's table prefix to a FROM table of the same SELECT.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The recursive-descent SQL parser. Each parseXxx method starts on the first token of its part and
 * leaves the tokenizer on the token after it.
 *
 * Grammar: SELECT items [FROM tables] [WHERE c] [GROUP BY e, ...] [HAVING c] [ORDER BY o, ...]
 * [LIMIT n] [OFFSET n]; INSERT INTO t [(cols)] VALUES (e, ...); UPDATE t SET c = e, ... [WHERE c];
 * DELETE FROM t [WHERE c]; EXEC[UTE] p [[@a =] e, ...]; CALL p[(e, ...)]; CREATE [LOCAL] VIEW v
 * [(cols)] AS select; ALTER USER [IF EXISTS] u IDENTIFIED BY 'pw'; ALTER DATABASE [IF EXISTS] d k = v, ...;
 * USE d; UPDATEGRAM t [BEFORE (c = v, ...)] [AFTER (c = v, ...)]. A FROM table is [cat.][schema.]name [[AS] alias], (SELECT ...) [AS] alias or a
 * parenthesized join, followed by [INNER | LEFT [OUTER] | RIGHT [OUTER] | FULL [OUTER]] JOIN t ON c,
 * CROSS JOIN t or CROSS APPLY f(e, ...) [WITH (name TYPE[(n[, m])] ['path'], ...)] [[AS] alias], or
 * by a comma and the next table.
 */
final class SqlParser {
    /**
     * Words checked in upper case, so any spelling counts. They can't be names, bare aliases or
     * function names. Only plain WORD tokens are checked, so a quoted identifier such as "select"
     * is still a name. ALTER, USE, USER and UPDATEGRAM are not listed, so they may serve as names.
     */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "LIMIT", "OFFSET", "JOIN", "INNER",
            "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "AS", "AND", "OR", "NOT", "IN", "IS", "NULL",
            "LIKE", "UNION", "ASC", "DESC", "INSERT", "UPDATE", "DELETE", "SET", "VALUES", "INTO", "EXEC",
            "EXECUTE", "CALL", "CREATE", "VIEW", "APPLY", "TRUE", "FALSE", "DISTINCT", "TOP", "BETWEEN",
            "EXISTS", "CASE", "WHEN", "THEN", "ELSE", "END", "INTERVAL"));

    private SqlParser() {
    }

    /** Parses one whole statement; the tokens must end with it. */
    public static StatementBase parseStatement(SqlTokenizer t, ParseContext dialect) throws Exception {
        // Each branch leaves the tokenizer after its own statement, so the end check below sees
        // only what is left over.
        SqlToken first = t.current();
        StatementBase statement;
        if (first.is("SELECT")) {
            statement = parseSelect(t, dialect);
        } else if (first.is("INSERT")) {
            statement = parseInsert(t, dialect);
        } else if (first.is("UPDATE")) {
            statement = parseUpdate(t, dialect);
        } else if (first.is("DELETE")) {
            statement = parseDelete(t, dialect);
        } else if (first.is("EXEC") || first.is("EXECUTE") || first.is("CALL")) {
            statement = parseExec(t, dialect);
        } else if (first.is("CREATE") && (t.peek(1).is("VIEW") || t.peek(1).is("LOCAL") && t.peek(2).is("VIEW"))) {
            statement = new CreateViewStatement(t, dialect);
        } else if (first.is("ALTER")) {
            statement = parseAlter(t, dialect);
        } else if (first.is("USE")) {
            // USE is consumed here, so parseName starts on the database name.
            t.next();
            statement = new UseCommand(dialect, parseName(t, "a database name"));
        } else if (first.is("UPDATEGRAM")) {
            statement = parseUpdategram(t, dialect);
        } else {
            throw t.error("SELECT, INSERT, UPDATE, DELETE, EXEC, CALL, CREATE [LOCAL] VIEW, ALTER, USE or UPDATEGRAM");
        }
        // Left-over tokens are an error. For example, in SELECT a FROM t x y, x is taken as the
        // alias and y remains.
        if (!t.atEnd()) throw t.error("the end of the statement");
        return statement;
    }

    public static SelectStatement parseSelect(SqlTokenizer t, ParseContext dialect) throws Exception {
        SelectQuery select = new SelectQuery(dialect);
        t.expect("SELECT");
        ItemList<SelectItem> items = new ItemList<SelectItem>();
        // At least one item is required, and the items are separated by commas.
        do {
            items.add(parseSelectItem(t));
        } while (t.accept(","));
        select.setColumns(items);
        // Each comma-separated FROM entry is a table with its own chain of joins.
        if (t.accept("FROM")) {
            do {
                select.getTables().add(parseTableSource(t, dialect));
            } while (t.accept(","));
        }
        if (t.accept("WHERE")) select.setCondition(parseCondition(t));
        // GROUP is checked without being consumed, and then BY is required, so GROUP alone is an
        // error.
        if (t.current().is("GROUP")) {
            t.next();
            t.expect("BY");
            do {
                select.getGroupBy().add(parseOperand(t));
            } while (t.accept(","));
        }
        if (t.accept("HAVING")) select.setHaving(parseCondition(t));
        if (t.current().is("ORDER")) {
            t.next();
            t.expect("BY");
            do {
                // A bare number orders by position: ORDER BY 2 DESC gives a ColumnReference named
                // "2" with desc true.
                Expression e = t.current().type == TokenType.NUMBER ? new ColumnReference(t.current().text) : null;
                if (e != null) t.next();
                else e = parseOperand(t);
                // ASC is optional, and without DESC the order is ascending.
                boolean desc = t.accept("DESC");
                if (!desc) t.accept("ASC");
                select.getOrderBy().add(new OrderItem(e, desc));
            } while (t.accept(","));
        }
        // LIMIT must come before OFFSET. In OFFSET 5 LIMIT 10, the LIMIT is left over and
        // parseStatement rejects it.
        if (t.accept("LIMIT")) select.setLimit(parseCount(t));
        if (t.accept("OFFSET")) select.setOffset(parseCount(t));
        // This runs after the whole SELECT is parsed, so an item may use the alias of a table
        // named later in FROM.
        linkQualifiers(select);
        return select;
    }

    /** The name a node is read under, from its first part on, as [cat.][schema.]name: the table the node works on. */
    static void bind(RequestNode node, SqlTokenizer t) throws Exception {
        // Uses the node's own dialect to build the table reference.
        node.setTarget(parseTable(t, node.dialect));
    }

    /** [cat.][schema.]name */
    public static TableRef parseTable(SqlTokenizer t, ParseContext dialect) throws Exception {
        // The last part is always the name, and the parts before it fill schema, then catalog.
        // a.b.c gives catalog a, schema b and name c, while s.t gives schema s and name t.
        List<String> parts = new ArrayList<String>();
        parts.add(parseName(t, "a table name"));
        while (t.current().is(".")) {
            t.next();
            parts.add(parseName(t, "a table name"));
        }
        // A four-part name such as a.b.c.d is an error.
        if (parts.size() > 3) throw t.error("a table name of at most three parts");
        int n = parts.size();
        return new TableRef(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
    }

    /** name, ... (the tokenizer stands after the opening parenthesis). */
    public static ItemList<ColumnDefinition> parseColumnList(SqlTokenizer t, StatementBase owner) throws Exception {
        ItemList<ColumnDefinition> list = new ItemList<ColumnDefinition>();
        // Stops at the first token that is not a comma; the caller must then expect the closing
        // parenthesis.
        do {
            list.add(new ColumnDefinition(parseName(t, "a column name")));
        } while (t.accept(","));
        return list;
    }

    /** CALL p[(e, ...)] or EXEC[UTE] p [[@a =] e, ...] (the @ may be left out) */
    static ExecStatement parseExec(SqlTokenizer t, ParseContext dialect) throws Exception {
        boolean call = t.current().is("CALL");
        t.next();
        ExecStatement exec = new ExecStatement(dialect, parseTable(t, dialect), call);
        // An opening parenthesis is accepted after any of the keywords. Without one, the arguments
        // run to the end of the statement.
        boolean paren = t.accept("(");
        // An empty argument list is allowed: ")" right away, or no tokens after the name.
        if (!(paren ? t.current().is(")") : t.atEnd())) {
            do {
                String name = null;
                boolean word = t.current().type == TokenType.WORD || t.current().type == TokenType.IDENTIFIER;
                // An argument is named when a word, an identifier or an @name longer than "@" is
                // followed by "=". The name is kept without its @. EXEC p @a = 1, 2 gives ("a", 1)
                // and (null, 2).
                if ((word || t.current().type == TokenType.PARAMETER && t.current().text.length() > 1) && t.peek(1).is("=")) {
                    name = word ? t.current().text : t.current().text.substring(1);
                    t.next();
                    t.next();
                }
                exec.addArgument(name, parseOperand(t));
            } while (t.accept(","));
        }
        if (paren) t.expect(")");
        return exec;
    }

    /** ALTER USER [IF EXISTS] u IDENTIFIED BY 'pw' or ALTER DATABASE [IF EXISTS] d k = v, ... */
    private static AlterStatement parseAlter(SqlTokenizer t, ParseContext dialect) throws Exception {
        t.expect("ALTER");
        // Any keyword other than USER must be DATABASE, or expect throws.
        AlterTarget target = t.accept("USER") ? AlterTarget.USER : null;
        if (target == null) {
            t.expect("DATABASE");
            target = AlterTarget.DATABASE;
        }
        // IF must be followed by EXISTS.
        boolean ifExists = t.accept("IF");
        if (ifExists) t.expect("EXISTS");
        AlterStatement alter = new AlterStatement(dialect, target, ifExists, parseName(t, "a name"));
        if (target == AlterTarget.USER) {
            t.expect("IDENTIFIED");
            t.expect("BY");
            // The password must be a string literal; it is consumed so that the end check passes.
            if (t.current().type != TokenType.STRING) throw t.error("a password");
            t.next();
            return alter;
        }
        // At least one property is required. Each value is a string or number literal kept as
        // text, with a minus sign included, so k = -3 stores "-3".
        do {
            String name = parseName(t, "a property name");
            t.expect("=");
            alter.addProperty(name, parseLiteral(t).text);
        } while (t.accept(","));
        return alter;
    }

    /** UPDATEGRAM t [BEFORE (c = v, ...)] [AFTER (c = v, ...)] */
    private static Updategram parseUpdategram(SqlTokenizer t, ParseContext dialect) throws Exception {
        t.expect("UPDATEGRAM");
        Updategram updategram = new Updategram(dialect, parseTable(t, dialect));
        // BEFORE and AFTER are both optional but must come in this order. AFTER (...) BEFORE (...)
        // leaves the BEFORE unread, and parseStatement rejects it.
        for (String image : new String[] { "BEFORE", "AFTER" }) {
            if (!t.accept(image)) continue;
            t.expect("(");
            do {
                String name = parseName(t, "a column name");
                t.expect("=");
                // Both kinds of literal are kept as text, so the third argument records whether
                // the value was a string. This keeps '5' and 5 apart.
                SqlToken value = parseLiteral(t);
                (image.equals("BEFORE") ? updategram.getQuery().beforeParams : updategram.getQuery().afterParams)
                        .add(new QueryParameter(name, value.text, value.type == TokenType.STRING));
            } while (t.accept(","));
            t.expect(")");
        }
        return updategram;
    }

    /** A string or a number, with an optional minus sign. */
    private static SqlToken parseLiteral(SqlTokenizer t) throws Exception {
        boolean minus = t.accept("-");
        SqlToken value = t.current();
        // Any NUMBER is accepted; a STRING is accepted only without a minus sign, so -'a' is an
        // error.
        if (value.type != TokenType.NUMBER && (minus || value.type != TokenType.STRING)) throw t.error("a string or a number");
        t.next();
        // A negative number becomes a new NUMBER token: -5 gives the text "-5".
        return minus ? new SqlToken(TokenType.NUMBER, "-" + value.text) : value;
    }

    private static InsertStatement parseInsert(SqlTokenizer t, ParseContext dialect) throws Exception {
        t.expect("INSERT");
        // INTO is optional.
        t.accept("INTO");
        InsertStatement insert = new InsertStatement(dialect, parseTable(t, dialect));
        List<String> columns = new ArrayList<String>();
        if (t.accept("(")) {
            for (ColumnDefinition c : parseColumnList(t, insert)) columns.add(c.getName());
            t.expect(")");
        }
        t.expect("VALUES");
        t.expect("(");
        int i = 0;
        do {
            // Each value is paired with the column at the same position, or with null when no
            // column list was given.
            insert.addValue(i < columns.size() ? columns.get(i) : null, parseOperand(t));
            i++;
        } while (t.accept(","));
        t.expect(")");
        // The count is checked only when a column list was given: (a, b) VALUES (1) gives i = 1
        // against 2 columns and fails.
        if (!columns.isEmpty() && columns.size() != i) throw t.error("as many values as columns");
        return insert;
    }

    private static UpdateStatement parseUpdate(SqlTokenizer t, ParseContext dialect) throws Exception {
        t.expect("UPDATE");
        UpdateStatement update = new UpdateStatement(dialect, parseTable(t, dialect));
        t.expect("SET");
        do {
            String column = parseName(t, "a column name");
            t.expect("=");
            update.getAssignments().add(new ColumnAssignment(column, parseOperand(t)));
        } while (t.accept(","));
        // Without WHERE, no condition is set.
        if (t.accept("WHERE")) update.setCondition(parseCondition(t));
        return update;
    }

    private static DeleteNode parseDelete(SqlTokenizer t, ParseContext dialect) throws Exception {
        t.expect("DELETE");
        // FROM is optional, so DELETE t is accepted.
        t.accept("FROM");
        DeleteNode delete = new DeleteNode(dialect);
        delete.setTable(parseTable(t, dialect));
        if (t.accept("WHERE")) delete.setCondition(parseCondition(t));
        return delete;
    }

    private static int parseCount(SqlTokenizer t) throws Exception {
        SqlToken n = t.current();
        // Only plain digits pass, so -1 and 1.5 are rejected. Integer.parseInt still throws
        // NumberFormatException above Integer.MAX_VALUE, for example on 3000000000.
        if (n.type != TokenType.NUMBER || !n.text.matches("[0-9]+")) throw t.error("a row count");
        t.next();
        return Integer.parseInt(n.text);
    }

    private static String parseName(SqlTokenizer t, String what) throws Exception {
        SqlToken n = t.current();
        // Reserved words are rejected only when unquoted; a quoted identifier passes whatever its
        // text.
        if (!n.isName() || n.type == TokenType.WORD && RESERVED.contains(n.text.toUpperCase())) throw t.error(what);
        t.next();
        return n.text;
    }

    /** An alias after AS, or a bare name that is no keyword; null when there is none. */
    private static String parseAlias(SqlTokenizer t) throws Exception {
        // After AS, a name is required, and a reserved word there is an error.
        if (t.accept("AS")) return parseName(t, "an alias");
        SqlToken n = t.current();
        // A bare alias is an identifier or a non-reserved word. Otherwise nothing is consumed and
        // null is returned, so in FROM t WHERE ..., WHERE stays for the caller.
        if (n.type == TokenType.IDENTIFIER || n.type == TokenType.WORD && !RESERVED.contains(n.text.toUpperCase())) {
            t.next();
            return n.text;
        }
        return null;
    }

    private static SelectItem parseSelectItem(SqlTokenizer t) throws Exception {
        // Only a bare * is handled here; t.* comes through parseOperand.
        Expression e = t.current().is("*") ? parseStar(t, null) : parseOperand(t);
        String alias = parseAlias(t);
        // An expression is wrapped in a new SelectItem unless it already is one. The alias is set
        // only when found, so an existing alias is kept.
        SelectItem item = e instanceof SelectItem ? (SelectItem) e : new SelectItem(e, null);
        if (alias != null) item.setAlias(alias);
        return item;
    }

    private static ColumnReference parseStar(SqlTokenizer t, TableRef qualifier) {
        // Consumes the "*" token. A null qualifier means all columns of all tables.
        t.next();
        return new ColumnReference(qualifier, "*");
    }

    /** A table with its chain of joins. */
    private static TableRef parseTableSource(SqlTokenizer t, ParseContext dialect) throws Exception {
        // first is returned as the head of the chain, while last is the table the next join hangs
        // on.
        TableRef first = parseTablePrimary(t, dialect);
        TableRef last = first;
        while (true) {
            JoinType type;
            // Two tokens of lookahead separate CROSS APPLY from CROSS JOIN. An applied function is
            // attached to the head table, and the loop goes on looking for more.
            if (t.current().is("CROSS") && t.peek(1).is("APPLY")) {
                t.next();
                t.next();
                first.apply(parseApply(t));
                continue;
            }
            if (t.accept("JOIN")) {
                type = JoinType.INNER;
            } else if (t.current().is("INNER") || t.current().is("CROSS")) {
                type = t.current().is("INNER") ? JoinType.INNER : JoinType.CROSS;
                t.next();
                t.expect("JOIN");
            } else if (t.current().is("LEFT") || t.current().is("RIGHT") || t.current().is("FULL")) {
                // The upper-cased keyword must match a JoinType constant name: LEFT, RIGHT or
                // FULL.
                type = JoinType.valueOf(t.current().text.toUpperCase());
                t.next();
                t.accept("OUTER");
                t.expect("JOIN");
            } else {
                // Any other token, such as a comma or WHERE, ends this source and is left for the
                // caller.
                return first;
            }
            TableRef next = parseTablePrimary(t, dialect);
            next.setKind(JoinKind.JoinPart);
            SearchCondition on = null;
            // Only CROSS JOIN takes no ON; every other join requires one.
            if (type != JoinType.CROSS) {
                t.expect("ON");
                on = parseCondition(t);
            }
            // Each join is hung on the table before it. A JOIN B ON c1 JOIN C ON c2 gives A joined
            // to B, and B joined to C.
            last.setJoin(new Join(type, next, on));
            last = next;
        }
    }

    private static TableRef parseTablePrimary(SqlTokenizer t, ParseContext dialect) throws Exception {
        if (t.current().is("(")) {
            t.next();
            // A parenthesis followed by SELECT is a derived table. AS is optional there, but the
            // alias is required.
            if (t.current().is("SELECT")) {
                SelectStatement sub = parseSelect(t, dialect);
                t.expect(")");
                t.accept("AS");
                return new TableRef(null, null, null, parseName(t, "an alias of the derived table"), null, null, sub, null, null);
            }
            // Any other parenthesis holds a nested table source with its joins, and the alias is
            // optional.
            TableRef nested = parseTableSource(t, dialect);
            t.expect(")");
            return new TableRef(null, null, null, parseAlias(t), null, nested, null, null, null);
        }
        TableRef table = parseTable(t, dialect);
        table.setAlias(parseAlias(t));
        return table;
    }

    /** f(e, ...) [WITH (name TYPE[(n[, m])] ['path'], ...)] [[AS] alias], after CROSS APPLY. */
    private static AppliedTable parseApply(SqlTokenizer t) throws Exception {
        Expression call = parseOperand(t);
        // parseOperand gives a FunctionCall only for a non-reserved word followed by "(". Anything
        // else, such as a column name, is an error here.
        if (!(call instanceof FunctionCall)) throw t.error("a table-valued function");
        ItemList<ColumnDefinition> columns = new ItemList<ColumnDefinition>();
        if (t.accept("WITH")) {
            t.expect("(");
            do {
                String name = parseName(t, "a column name");
                // The type word is read as a name, so a reserved word can't be a type.
                // ScriptCursor maps the name to a SQL type code.
                int type = ScriptCursor.getSqlType(parseName(t, "a column type"));
                int size = 0, scale = 0;
                // VARCHAR(20) gives size 20 and scale 0. Without the parentheses, or with (0), the
                // size falls back to the type's default from ScriptCursor.
                if (t.accept("(")) {
                    size = parseCount(t);
                    if (t.accept(",")) scale = parseCount(t);
                    t.expect(")");
                }
                // An optional string literal after the type gives the column's path.
                String path = t.current().type == TokenType.STRING ? t.current().text : null;
                if (path != null) t.next();
                columns.add(new ColumnDefinition(name, type, size > 0 ? size : ScriptCursor.getDefaultSize(type), scale, path));
            } while (t.accept(","));
            t.expect(")");
        }
        // The alias comes after the WITH list, so f(x) WITH (...) AS a is the order.
        return new AppliedTable((FunctionCall) call, columns, parseAlias(t));
    }

    /** OR of ANDs of [NOT] predicates. */
    static SearchCondition parseCondition(SqlTokenizer t) throws Exception {
        // OR has the lowest precedence and groups to the left: a OR b OR c gives ((a OR b) OR c).
        SearchCondition left = parseAnd(t);
        while (t.accept("OR")) left = new LogicalCondition(left, LogicalOperator.Or, parseAnd(t));
        return left;
    }

    private static SearchCondition parseAnd(SqlTokenizer t) throws Exception {
        // AND binds tighter than OR: a OR b AND c gives a OR (b AND c).
        SearchCondition left = parseNot(t);
        while (t.accept("AND")) left = new LogicalCondition(left, LogicalOperator.And, parseNot(t));
        return left;
    }

    private static SearchCondition parseNot(SqlTokenizer t) throws Exception {
        // NOT recurses, so NOT NOT x is accepted, and NOT binds tighter than AND.
        if (t.accept("NOT")) return new NotCondition(parseNot(t));
        // A parenthesis followed by SELECT is not treated as a grouped condition; it is left to
        // parsePredicate.
        if (t.current().is("(") && !t.peek(1).is("SELECT")) {
            // A parenthesized condition; a parenthesized operand is not part of the grammar.
            t.next();
            SearchCondition c = parseCondition(t);
            t.expect(")");
            return c;
        }
        return parsePredicate(t);
    }

    private static SearchCondition parsePredicate(SqlTokenizer t) throws Exception {
        Expression left = parseOperand(t);
        SqlToken op = t.current();
        // The operator text is kept as written, so != and <> both reach ComparisonCondition
        // unchanged.
        if (op.is("=") || op.is("<>") || op.is("!=") || op.is("<") || op.is("<=") || op.is(">") || op.is(">=")) {
            t.next();
            return new ComparisonCondition(left, op.text, parseOperand(t));
        }
        if (op.is("IS")) {
            t.next();
            boolean not = t.accept("NOT");
            t.expect("NULL");
            // IS [NOT] NULL has no right operand, so null is passed.
            return new ComparisonCondition(left, not ? "IS NOT NULL" : "IS NULL", null);
        }
        // NOT is consumed before LIKE or IN is checked, so a NOT with neither gets an error naming
        // both.
        boolean not = t.accept("NOT");
        if (t.accept("LIKE")) return new ComparisonCondition(left, not ? "NOT LIKE" : "LIKE", parseOperand(t));
        if (t.accept("IN")) {
            t.expect("(");
            ExpressionList list = new ExpressionList();
            // The IN list needs at least one value.
            do {
                list.add(parseOperand(t));
            } while (t.accept(","));
            t.expect(")");
            return new ComparisonCondition(left, not ? "NOT IN" : "IN", list);
        }
        throw t.error(not ? "LIKE or IN" : "a comparison operator");
    }

    /** A literal, a column (t.x, t.*), a function call, or INTERVAL amount unit. */
    static Expression parseOperand(SqlTokenizer t) throws Exception {
        SqlToken tok = t.current();
        switch (tok.type) {
            case STRING:
                t.next();
                return new Literal(DataType.STRING, tok.text);
            case NUMBER:
                t.next();
                return new Literal(DataType.NUMBER, tok.text);
            case PARAMETER:
                // Only ? or an @name longer than "@" is a parameter; a bare @ falls through to the
                // name checks below.
                if (!tok.text.equals("?") && !(tok.text.startsWith("@") && tok.text.length() > 1)) break;
                t.next();
                return t.newParameter(tok.text);
            case SYMBOL:
                // A minus sign followed directly by a number token is a negative literal: - 3
                // gives the text "-3". t.next() returns the number token it moves onto.
                if (tok.is("-") && t.peek(1).type == TokenType.NUMBER) {
                    String number = t.next().text;
                    t.next();
                    return new Literal(DataType.NUMBER, "-" + number);
                }
                break;
            case WORD:
                if (tok.is("NULL")) {
                    t.next();
                    return new Literal(DataType.NULL, null);
                }
                if (tok.is("INTERVAL")) {
                    t.next();
                    Expression amount = parseOperand(t);
                    // The unit is matched against the DatePart names in their declared order:
                    // INTERVAL 3 DAY gives amount 3 with the DAY unit.
                    for (DatePart part : DatePart.values()) {
                        if (t.current().is(part.name())) {
                            t.next();
                            return new IntervalExpression(amount, new IntervalUnit(part));
                        }
                    }
                    throw t.error("YEAR, MONTH, DAY, HOUR, MINUTE or SECOND");
                }
                if (tok.is("TRUE") || tok.is("FALSE")) {
                    t.next();
                    // The text is kept in lower case, so TRUE and True both give "true".
                    return new Literal(DataType.BOOLEAN, tok.text.toLowerCase());
                }
                // A function call is a non-reserved word followed by "(". It may have no
                // arguments, and an argument may be *, as in COUNT(*). Only WORD tokens reach this
                // check, so a quoted identifier can't name a function.
                if (t.peek(1).is("(") && !RESERVED.contains(tok.text.toUpperCase())) {
                    t.next();
                    t.next();
                    List<Expression> args = new ArrayList<Expression>();
                    if (!t.current().is(")")) {
                        do {
                            args.add(t.current().is("*") ? parseStar(t, null) : parseOperand(t));
                        } while (t.accept(","));
                    }
                    t.expect(")");
                    return new FunctionCall(tok.text, null, args);
                }
                break;
            default:
                break;
        }
        // Every other operand must be a non-reserved name, or this throws.
        if (!tok.isName() || tok.type == TokenType.WORD && RESERVED.contains(tok.text.toUpperCase()))
            throw t.error("a value, a column or a function");
        // name [. name]: the last part is the column, the part before it its table
        String first = parseName(t, "a column name");
        // A quoted first part makes an IdentifierReference instead of a ColumnReference.
        boolean quoted = tok.type == TokenType.IDENTIFIER;
        if (!t.current().is(".")) return quoted ? new IdentifierReference(null, first) : new ColumnReference(first);
        t.next();
        // The qualifier is a placeholder holding only the written name, which linkQualifiers later
        // swaps for the real FROM table. t.* gives a qualified star.
        TableRef qualifier = TableRef.qualifier(first);
        if (t.current().is("*")) return parseStar(t, qualifier);
        // Quoting is judged again for the column part alone, so "t".c gives a ColumnReference and
        // t."c" an IdentifierReference.
        quoted = t.current().type == TokenType.IDENTIFIER;
        String column = parseName(t, "a column name");
        return quoted ? new IdentifierReference(qualifier, column) : new ColumnReference(qualifier, column);
    }

    /**
     * Binds each column qualifier of the SELECT to the FROM table it names (by alias, or by name when
     * the table has no alias). A qualifier that names no table of this SELECT stays unresolved.
     */
    private static void linkQualifiers(SelectQuery select) {
        List<TableRef> tables = new ArrayList<TableRef>();
        // Flattens the joins, nested sources and applied tables into one list, so every table of
        // this SELECT is in scope.
        for (TableRef table : select.getTables()) collectTables(table, tables);
        // Lookups ignore case. When two tables expose the same name, the later one replaces the
        // earlier.
        Map<String, TableRef> scope = new TreeMap<String, TableRef>(String.CASE_INSENSITIVE_ORDER);
        List<Expression> all = new ArrayList<Expression>(select.getItems());
        for (TableRef table : tables) {
            if (table.getExposedName() != null) scope.put(table.getExposedName(), table);
            // Join ON conditions are linked with the rest, so ON x.a = y.b resolves both prefixes.
            if (table.getJoin() != null) all.add(table.getJoin().getCondition());
        }
        // WHERE and HAVING may be null, and link ignores null because instanceof is false for it.
        all.add(select.getWhere());
        all.addAll(select.getGroupBy());
        all.add(select.getHaving());
        for (OrderItem o : select.getOrderBy()) all.add(o.getExpression());
        // A derived table's SELECT was already linked in its own parseSelect, with its own scope.
        for (Expression e : all) link(e, scope);
    }

    /** The table, the tables of its nested join, its applied tables and those of its chain of joins. */
    static void collectTables(TableRef table, List<TableRef> tables) {
        // Follows the join chain through each join's table. The order is each table, then its
        // nested sources, then its applied tables, then the next joined table.
        for (TableRef t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable()) {
            tables.add(t);
            if (t.getNested() != null) collectTables(t.getNested(), tables);
            for (TableRef a = t.getAppliedTable(); a != null; a = a.getAppliedTable()) tables.add(a);
        }
    }

    private static void link(Expression e, Map<String, TableRef> scope) {
        // Walks down only through function arguments, select items, conditions and lists. Other
        // expression kinds are left as they are.
        if (e instanceof FunctionCall) {
            for (Expression arg : ((FunctionCall) e).getArguments()) link(arg, scope);
        } else if (e instanceof ColumnReference) {
            TableRef q = ((ColumnReference) e).getTable();
            // Only an unresolved qualifier whose name is in scope is replaced: SELECT x.a FROM t
            // AS x swaps the placeholder x for t's reference. An unknown prefix keeps its
            // placeholder.
            if (q != null && !q.isResolved() && scope.containsKey(q.getName())) ((ColumnReference) e).setTable(scope.get(q.getName()));
        } else if (e instanceof SelectItem) {
            link(((SelectItem) e).getExpression(), scope);
        } else if (e instanceof ComparisonCondition) {
            link(((ComparisonCondition) e).getLeft(), scope);
            link(((ComparisonCondition) e).getRight(), scope);
        } else if (e instanceof LogicalCondition) {
            link(((LogicalCondition) e).getLeft(), scope);
            link(((LogicalCondition) e).getRight(), scope);
        } else if (e instanceof NotCondition) {
            link(((NotCondition) e).getOperand(), scope);
        } else if (e instanceof ExpressionList) {
            for (Expression item : ((ExpressionList) e).getItems()) link(item, scope);
        }
    }
}
