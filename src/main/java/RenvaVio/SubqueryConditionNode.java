/*
 * Places a subquery condition in a clause tree: in HAVING when it comes from a search, and in
 * WHERE otherwise.
 */
package RenvaVio;

import java.util.List;

/**
 * A condition on a subquery (EXISTS, IN), in a clause tree.
 */
class SubqueryConditionNode extends SubqueryNode {
    public SubqueryConditionNode(List<OuterColumnNode> outerColumns, SubqueryExpression subquery, String columnName,
            QueryNode parent, boolean isSearch, QueryContext context, NameResolver names) {
        super(subquery, columnName, parent, isSearch, context, names);
        this.clause = isSearch ? HAVING : WHERE;
    }
}
