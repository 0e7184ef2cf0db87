/*
 * Names what a statement request asks of its script.
 */
package RenvaVio;

/**
 * What a statement request asks of its script.
 */
public enum OperationType {
  CALL_OPERATION,
  /** An INSERT: the POST block of a table script. */
  INSERT
}
