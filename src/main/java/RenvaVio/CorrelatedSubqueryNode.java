/*
 * Clause-tree node for a correlated subquery; its constructor takes noParams and the outer columns
 * but passes only the other arguments on to SubqueryNode.
 */
package RenvaVio;

import java.util.List;

/**
 * A subquery that reads columns of the outer statement, in a clause tree.
 */
class CorrelatedSubqueryNode extends SubqueryNode {
    public CorrelatedSubqueryNode(boolean noParams, List<OuterColumnNode> outerColumns, SubqueryExpression subquery,
            String columnName, QueryNode parent, boolean isSearch, QueryContext context, NameResolver names) {
        super(subquery, columnName, parent, isSearch, context, names);
    }
}
