/*
 * Extends the plain SELECT with the trailing clauses and prints them after the base text. The
 * order is always GROUP BY, HAVING, ORDER BY, LIMIT, OFFSET, and a clause appears only when it is
 * set. For example, limit 10 with offset -1 gives "... LIMIT 10", with no OFFSET.
 */
package RenvaVio;

/**
 * A SELECT with its GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET clauses (-1: no limit or offset).
 */
class SelectQuery extends SelectStatement {
    /**
     * Both lists start empty rather than null, so callers add to the returned list directly and
     * toString can test isEmpty.
     */
    private ItemList<Expression> groupBy = new ItemList<Expression>();
    private SearchCondition having;
    private ItemList<OrderItem> orderBy = new ItemList<OrderItem>();
    /**
     * Any negative value means unset, because toString prints a limit or offset only when it is 0
     * or more; a limit of 0 is printed as "LIMIT 0".
     */
    private int limit = -1;
    private int offset = -1;

    public SelectQuery(ParseContext dialect) {
        super(dialect);
    }

    public ItemList<Expression> getGroupBy() {
        return groupBy;
    }

    public SearchCondition getHaving() {
        return having;
    }

    public void setHaving(SearchCondition having) {
        this.having = having;
    }

    public ItemList<OrderItem> getOrderBy() {
        return orderBy;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // The base text supplies SELECT, FROM and WHERE, so these clauses can only follow it.
        StringBuilder sb = new StringBuilder(super.toString());
        if (!groupBy.isEmpty()) sb.append(" GROUP BY ").append(groupBy);
        if (having != null) sb.append(" HAVING ").append(having);
        if (!orderBy.isEmpty()) sb.append(" ORDER BY ").append(orderBy);
        if (limit >= 0) sb.append(" LIMIT ").append(limit);
        if (offset >= 0) sb.append(" OFFSET ").append(offset);
        return sb.toString();
    }
}
