/*
 * Carries a Literal into a clause tree and keeps the SQL text it prints, which by default is the
 * literal's own rendering. Evaluating it against any row always yields the literal's Java value.
 */
package RenvaVio;

/**
 * A literal in a clause tree. Its value does not depend on the row.
 */
class LiteralNode extends ExpressionNode {
    private final Literal literal;
    private final String text;
    private TableRef table;
    private int level;

    public LiteralNode(Literal literal, QueryNode parent, String columnName) {
        // The text defaults to Literal.toString, so a string literal prints quoted and escaped.
        this(literal, parent, columnName, literal.toString());
    }

    public LiteralNode(Literal literal, QueryNode parent, String columnName, String text) {
        super(parent);
        this.literal = literal;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** A literal is bound at no level; the level is not kept. */
    public void setBindingLevel(int bindingLevel) {
    }

    /** A literal needs no binding to a table. */
    public void bindEmpty(ResolvedStatement targetStatement) throws Exception {
    }

    public ResolvedValue resolveWith(DataRow row) throws Exception {
        // The row is ignored, and LiteralValue.toObject converts the value anew on each call.
        return new ResolvedValue(literal.getValue().toObject());
    }

    @Override
    protected SqlNode copy() throws Exception {
        // A copy shares the literal and the text but starts with no parent, and with no table or
        // level set.
        return new LiteralNode(literal, null, null, text);
    }

    @Override
    public String toSql() {
        return text;
    }
}
