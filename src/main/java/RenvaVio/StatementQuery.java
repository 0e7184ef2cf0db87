/*
 * Pairs a script name with a query definition and gives each instance a unique id from a shared
 * counter.
 */
package RenvaVio;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The query a statement runs against a script: the script's name, an id of its own, and the query's
 * definition that operations read (the session attribute "query").
 */
public class StatementQuery {
  /**
   * Shared by all instances. incrementAndGet is atomic, so concurrent constructions never get the
   * same id, and the first id is "1".
   */
  private static final AtomicLong IDS = new AtomicLong();
  private final String id = String.valueOf(IDS.incrementAndGet());
  private final String target;
  private final QueryDefinition definition;

  public StatementQuery(String target, QueryDefinition definition) {
    this.target = target;
    this.definition = definition;
  }

  public String getId() {
    return id;
  }

  public String getTarget() {
    return target;
  }

  public QueryDefinition getQueryDefinition() {
    return definition;
  }
}
