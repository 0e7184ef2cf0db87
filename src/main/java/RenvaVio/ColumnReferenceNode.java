/*
 * Ties a clause-tree column node to the SelectItem that names it. The node's text and SQL come
 * from that item, and duplicate makes a sibling node over the same item.
 */
package RenvaVio;

/**
 * A column reference of a statement in a clause tree.
 */
class ColumnReferenceNode extends ColumnNode {
    private final SelectItem clause;

    public ColumnReferenceNode(SelectItem clause, QueryNode parent, TableRef table) {
        super(parent, table);
        this.clause = clause;
    }

    @Override
    public String getText() {
        return clause.getText();
    }

    /** The column as the statement writes it: [qualifier.]name. */
    @Override
    public String toSql() {
        // The qualifier comes from the statement's clause, not from the bound table, and only a
        // NamedExpression has one. Any other clause prints as its bare text.
        String q = clause instanceof NamedExpression ? ((NamedExpression) clause).getQualifierName() : null;
        return (q == null ? "" : q + ".") + getText();
    }

    @Override
    public ColumnNode duplicate() {
        // The copy shares the same SelectItem object and keeps the current table.
        return new ColumnReferenceNode(clause, getParent(), getTable());
    }
}
