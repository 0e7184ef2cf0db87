/*
 * One static, mutable switch shared by everything in the JVM; no instances are ever made.
 */
package RenvaVio;

/**
 * Options of every script run: whether output text is encoded as UTF-8 (else written one byte per
 * character).
 */
public final class RuntimeOptions {
  public static boolean encodeOutput = true;

  private RuntimeOptions() {
  }
}
