package RenvaVio;

/**
 * Supported database types.
 */
enum DatabaseType {
  MySQL,
  SQLServer,
  Derby,
  Oracle,
  PostgreSQL,
  AmazonRedshift,
  /**
   * Adding or reordering constants changes their ordinal() values.
   */
  Generic;
}
