/*
 * An operation set configured from a connection's settings.
 */
package RenvaVio;

/**
 * An operation set that takes its configuration from the connection settings.
 */
public interface ConfigurableOperations {
  void configure(ConnectionProperties3 settings) throws ActionException;
}
