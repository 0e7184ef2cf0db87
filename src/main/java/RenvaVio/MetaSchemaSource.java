/*
 * Implementations return the script text for a file name, and read may throw any exception.
 */
package RenvaVio;

/**
 * Supplies schema scripts by file name ahead of every other place, when a host hands one in.
 */
public interface MetaSchemaSource {
  String read(String name) throws Exception;
}
