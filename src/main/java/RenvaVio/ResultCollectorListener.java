/*
 * Connects the handler callback to a ResultCollector, adding each pushed item as a row in arrival
 * order.
 */
package RenvaVio;

/**
 * Hands each pushed row of a script run to a collector.
 */
public class ResultCollectorListener implements ResultHandler {
  private final ResultCollector collector;

  public ResultCollectorListener(ResultCollector collector) {
    this.collector = collector;
  }

  @Override
  public void onResult(StatementVisitor visitor, PropertySet item) {
    collector.add(item);
  }
}
