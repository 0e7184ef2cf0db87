/*
 * Two accessors that the execution log reads from each executed query.
 */
package RenvaVio;

/**
 * The text and results of an executed query, for the execution log.
 */
public interface QueryStatus {
  String getQueryText();

  Object getResults();
}
