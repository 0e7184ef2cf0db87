/*
 * The items are searched in a straight scan. find returns the first item whose isSameAs accepts
 * the node, so when two items compute the same expression, the one added first wins.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a batch of rows computes per group, in the order they were added; find matches a
 * leaf of a clause tree to the item that computes the same expression.
 */
class Aggregator {
    private final List<AggregateItem> items = new ArrayList<AggregateItem>();

    public void add(AggregateItem item) {
        items.add(item);
    }

    /** The first item that computes the node's expression, or null. */
    public AggregateItem find(QueryNode node) {
        for (AggregateItem item : items) {
            if (item.isSameAs(node)) return item;
        }
        return null;
    }
}
