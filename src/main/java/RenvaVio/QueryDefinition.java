package RenvaVio;

/**
 * What a query asks of a table: the table's name.
 */
public class QueryDefinition implements Cloneable {
  private final String table;

  public QueryDefinition(String table) {
    this.table = table;
  }

  public String getTable() {
    return table;
  }

  @Override
  public QueryDefinition clone() {
    return new QueryDefinition(table);
  }
}
