/*
 * A JVM-wide BitSet of disabled option numbers, shared by every connection; setEnabled is
 * synchronized because BitSet is not thread-safe.
 */
package RenvaVio;

import java.util.BitSet;

/**
 * Engine optimizations, by number, that a connection setting can turn off.
 */
public final class EngineOptions {
  private static final BitSet DISABLED = new BitSet();

  private EngineOptions() {
  }

  public static synchronized void setEnabled(int option, boolean enabled) {
    DISABLED.set(option, !enabled);
  }
}
