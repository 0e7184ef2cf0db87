/*
 * Gathers pushed rows behind one lock; getResults hands out a copy, so later pushes leave an
 * already returned list unchanged.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows a script run pushes.
 */
public class ResultCollector {
  private final List<ResultRow> results = new ArrayList<ResultRow>();

  public synchronized void add(ResultRow row) {
    results.add(row);
  }

  public synchronized List<ResultRow> getResults() {
    return new ArrayList<ResultRow>(results);
  }
}
