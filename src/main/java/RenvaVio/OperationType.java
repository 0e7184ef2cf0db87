package RenvaVio;

/**
 * What a statement request asks of its script.
 */
public enum OperationType {
  CALL_OPERATION
}
