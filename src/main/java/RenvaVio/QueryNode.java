/*
 * Base of the resolver's expression tree. Each node keeps a parent link and a list of children. It
 * finds its clause by following parent links to the root and checking the root's type.
 * replaceChild keeps parent links consistent when it places a child. Subclasses supply toSql,
 * which also drives isSameAs and toString.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of SelectResolver's resolution tree. Each clause (a select item, WHERE, an ON condition,
 * HAVING, GROUP BY, ORDER BY) is a tree whose root has no parent; a node knows its clause from
 * that root.
 */
abstract class QueryNode extends SqlNode {
    private QueryNode parent;
    /**
     * Children hold only ExpressionNode, while the parent may be any QueryNode.
     */
    protected final List<ExpressionNode> children = new ArrayList<ExpressionNode>();

    protected QueryNode(QueryNode parent) {
        this.parent = parent;
    }

    public QueryNode getParent() {
        return parent;
    }

    public void setParent(QueryNode parent) {
        this.parent = parent;
    }

    /** The child nodes; null for a column, which is a leaf of the clause. */
    public List<ExpressionNode> getChildren() {
        return children;
    }

    /** Puts the node in the place of the old child, or appends it when old is null or no child. */
    public void replaceChild(ExpressionNode old, ExpressionNode node) {
        // Children are compared by identity. If old occurs more than once, the last occurrence is
        // replaced, because the loop keeps overwriting i.
        int i = -1;
        for (int j = 0; old != null && j < children.size(); j++) {
            if (children.get(j) == old) i = j;
        }
        if (i < 0) children.add(node);
        else children.set(i, node);
        // A null node is still added or set in the list, but it has no parent link to update.
        if (node != null) node.setParent(this);
    }

    public void removeChild(ExpressionNode node) {
        // Removes only the first identical child and leaves the removed node's parent link as it
        // was.
        for (int j = 0; j < children.size(); j++) {
            if (children.get(j) == node) {
                children.remove(j);
                return;
            }
        }
    }

    /** The node's SQL text. */
    public abstract String toSql();

    /** True inside an aggregate function. */
    public boolean isAggregate() {
        // A root answers false; any other node answers true only when some ancestor's override
        // says so.
        return parent != null && parent.isAggregate();
    }

    /** True for a node whose value is only known when the statement runs. */
    public boolean isDeferred() {
        return false;
    }

    /** The same expression: the same kind of node with the same text. */
    public boolean isSameAs(QueryNode other) {
        // Example: two nodes of the same class that render as "a.x" and "A.X" are the same, while
        // a node of another class with identical text is not.
        return other != null && other.getClass() == getClass() && toSql().equalsIgnoreCase(other.toSql());
    }

    protected QueryNode root() {
        QueryNode n = this;
        while (n.getParent() != null) n = n.getParent();
        return n;
    }

    public boolean isInWhere() {
        QueryNode r = root();
        // A root of another type, or an ExpressionNode of another clause, answers false here.
        return r instanceof ExpressionNode && ((ExpressionNode) r).clause == ExpressionNode.WHERE;
    }

    public boolean isInHaving() {
        QueryNode r = root();
        return r instanceof ExpressionNode && ((ExpressionNode) r).clause == ExpressionNode.HAVING;
    }

    public boolean isInGroupBy() {
        QueryNode r = root();
        return r instanceof GroupingNode && ((GroupingNode) r).isGroupBy();
    }

    public boolean isInOrderBy() {
        QueryNode r = root();
        // Any GroupingNode root that is not GROUP BY is taken to be ORDER BY.
        return r instanceof GroupingNode && !((GroupingNode) r).isGroupBy();
    }

    @Override
    public String toString() {
        return toSql();
    }
}
