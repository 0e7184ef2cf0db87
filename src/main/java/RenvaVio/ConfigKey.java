package RenvaVio;

/**
 * The names of the settings the engine reads by key rather than by text.
 */
public enum ConfigKey {
  DisableEngineOptimization,
  RSBKnownOperations,
  SupportsMultipleSchemas,
  UseICoreConnectionInProvider
}
