/*
 * Bit flags for a paged result's read mode that combine with OR; a mode of 3 is both schema-only
 * and forward-only.
 */
package RenvaVio;

/**
 * The read mode flags of a paged result.
 */
public final class QueryMode {
  public static final int SCHEMA_ONLY = 1;
  public static final int FORWARD_ONLY = 2;

  private QueryMode() {
  }

  public static boolean isSchemaOnly(int mode) {
    return (mode & SCHEMA_ONLY) != 0;
  }

  public static boolean isForwardOnly(int mode) {
    return (mode & FORWARD_ONLY) != 0;
  }
}
