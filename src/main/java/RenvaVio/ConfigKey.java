/*
 * Setting names read by enum constant. ConnectionProperties3 looks each up by key.name() in its
 * case-insensitive maps, so the constant's spelling needs no exact match with the connection
 * string.
 */
package RenvaVio;

/**
 * The names of the settings the engine reads by key rather than by text.
 */
public enum ConfigKey {
  BatchOperationMode,
  CheckCacheUseParentId,
  CreateSchemaProcedures,
  Dialect,
  DisableEngineOptimization,
  EnableEFAdvancedQuery,
  IdentifierCloseQuote,
  IdentifierOpenQuote,
  IdentifierPattern,
  IgnoreIntervalsOnInitialReplicate,
  KeyProperties,
  MaxKeyColumnSize,
  MergeAlways,
  NumericFunctions,
  ParseSql,
  PreferredCacheOptions,
  PseudoColumns,
  ReplicationMaxDateQuery,
  ReplicationMaxFunction,
  ReplicationMinDateQuery,
  ReplicationMinFunction,
  ReplicationSkipTables,
  ReplicationStartDate,
  ReplicationTimeCheckColumns,
  RSBKnownOperations,
  StringFunctions,
  SupportDeleteAll,
  SupportsMultipleCatalogs,
  SupportsMultipleSchemas,
  SupportTransaction,
  TimeDateFunctions,
  UseICoreConnectionInProvider
}
