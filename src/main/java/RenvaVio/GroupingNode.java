/*
 * Renders a clause from its children, writing GROUP BY or ORDER BY depending on whether a GROUP BY
 * list was given. Setters record an order map and the GROUP BY items that an ORDER BY repeats,
 * kept alongside the children.
 */
package RenvaVio;

import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The root of a GROUP BY clause (built with its GROUP BY list) or of an ORDER BY clause (built with
 * no GROUP BY list).
 */
class GroupingNode extends QueryNode {
    private final ItemList<Expression> groupBy;
    private final ItemList<OrderItem> orderBy;
    private Hashtable<ExpressionNode, OrderItem> orderMap;
    /**
     * Keyed by identity, so two distinct nodes with equal content are marked separately.
     */
    private final Map<ExpressionNode, Boolean> shared = new IdentityHashMap<ExpressionNode, Boolean>();

    public GroupingNode(ItemList<Expression> groupBy, ItemList<OrderItem> orderBy) {
        super(null);
        this.groupBy = groupBy;
        this.orderBy = orderBy;
    }

    public boolean isGroupBy() {
        return groupBy != null;
    }

    /** The ORDER BY item of each node of an ORDER BY clause. */
    public void setOrderMap(Hashtable<ExpressionNode, OrderItem> orderMap) {
        this.orderMap = orderMap;
    }

    /** Marks a GROUP BY item that an ORDER BY item repeats. */
    public void markShared(ExpressionNode node) {
        shared.put(node, Boolean.TRUE);
    }

    @Override
    public String toSql() {
        // Children are joined by a comma and a space: children a and b of a GROUP BY give GROUP BY
        // a, b.
        StringBuilder sb = new StringBuilder(isGroupBy() ? "GROUP BY " : "ORDER BY ");
        for (int i = 0; i < children.size(); i++) sb.append(i == 0 ? "" : ", ").append(children.get(i).toSql());
        return sb.toString();
    }
}
