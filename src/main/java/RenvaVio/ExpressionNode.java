/*
 * Base of clause-tree nodes: setChild places children and links them to their parent, and toSql
 * renders name(child, ...) from them.
 */
package RenvaVio;

import java.util.List;

/**
 * A node of a clause tree. A condition that roots a WHERE or ON clause, or a HAVING clause, records
 * which; a function-like node renders as name(children).
 */
abstract class ExpressionNode extends QueryNode {
    static final int WHERE = 1;
    static final int HAVING = 2;

    /**
     * 0 when the node roots no clause; otherwise WHERE or HAVING.
     */
    int clause;
    protected String name;

    protected ExpressionNode(QueryNode parent) {
        super(parent);
    }

    protected ExpressionNode(QueryNode parent, String name) {
        super(parent);
        this.name = name;
    }

    /** A condition node: its clause is HAVING when isSearch is set, else WHERE (or ON). */
    protected ExpressionNode(QueryNode parent, boolean isSearch) {
        super(parent);
        this.clause = isSearch ? HAVING : WHERE;
    }

    /**
     * Pads with nulls up to index i: setChild(2, n) on a node with no children gives [null, null,
     * n].
     */
    protected void setChild(int i, ExpressionNode node) {
        while (children.size() <= i) children.add(null);
        children.set(i, node);
        if (node != null) node.setParent(this);
    }

    protected String childSql(int i) {
        List<ExpressionNode> c = getChildren();
        // A missing or null child renders as nothing.
        return c == null || c.size() <= i || c.get(i) == null ? "" : c.get(i).toSql();
    }

    @Override
    public String toSql() {
        // Name "COALESCE" with children a and b gives COALESCE(a, b); an unset name prints as
        // null(...).
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('(');
        for (int i = 0; i < children.size(); i++) sb.append(i == 0 ? "" : ", ").append(childSql(i));
        return sb.append(')').toString();
    }
}
