/*
 * Collects the rows a run pushes by registering a listener at construction; rows pushed before the
 * source exists are not collected.
 */
package RenvaVio;

/**
 * The rows a script run pushes from the time the source is made, kept with the run whose properties
 * the writers read as they render them (ContentRenderer). Its length is the number of rows.
 */
public class ContentSource extends ResultCollector {
  final StatementVisitor run;

  public ContentSource(StatementVisitor run) {
    this.run = run;
    run.addListener(new ResultCollectorListener(this));
  }

  public long getLength() {
    return getResults().size();
  }
}
