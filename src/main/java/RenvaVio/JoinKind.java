package RenvaVio;

/**
 * JoinKind represents the different kinds of join parts in a query.
 */
public enum JoinKind {
  NestedJoin,
  NestedQuery,
  SimpleTable,
  JoinPart,
  CrossApply
}
