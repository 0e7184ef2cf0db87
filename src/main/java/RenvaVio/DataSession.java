/*
 * Lets a statement run a script file or an operation, and keep named attributes across those calls
 * within one run.
 */
package RenvaVio;

/**
 * One run of a script or operation for a statement, prepared by SchemaResolver.execute.
 */
public interface DataSession {
  void runFile(String path) throws ActionException;

  void run(InsightAction operation) throws ActionException;

  Object getAttribute(String name);

  void setAttribute(String name, Object value);
}
