package RenvaVio;

import java.util.List;

/**
 * RowSetBatch registers a batch of items with an aggregator and binds visited expressions to them.
 */
public class RowSetBatch {

  private List<AggregateItem> items;
  private Aggregator aggregator;

  public RowSetBatch(List<AggregateItem> p) {
    this.items = p;
  }

  /**
   * Recurses down to the leaves. A leaf the aggregator matches is bound to its owner, but only if
   * it is an ExpressionNode with a parent.
   */
  private void visit(QueryNode lastExp) throws Exception {
    if (lastExp.getChildren() != null) {
      for (ExpressionNode te : lastExp.getChildren()) {
        visit(te);
      }
    } else {
      AggregateItem item = aggregator.find(lastExp);

      if (item != null && lastExp.getParent() != null && lastExp instanceof ExpressionNode) {
        lastExp.getParent().replaceChild((ExpressionNode)lastExp, item);
      }
    }
  }

  /**
   * start must run before visitAll, because visit uses this aggregator. Each call adds every item
   * to the same aggregator again.
   */
  public void start(QueryPlan plan) throws Exception {
    if (aggregator == null)
      aggregator = new Aggregator();

    for (AggregateItem item : items) {
      aggregator.add(item);

      item.prepare(plan);
    }
  }

  public void close(QueryPlan plan) throws Exception {
    if (aggregator == null)
      aggregator = new Aggregator();

    for (AggregateItem item : items) {
      item.close(plan);
    }
  }

  public List<AggregateItem> getItems() {
    return items;
  }

  public void visitAll(List<QueryNode> visitors) throws Exception {
    for (int i = 0; i < visitors.size(); i++) {
      visit(visitors.get(i));
    }
  }
}
