/*
 * Thin wrappers over Object.wait and Object.notifyAll.
 */
package RenvaVio;

/**
 * Waits on and wakes objects whose monitor the caller holds.
 */
public final class SyncUtil {
  private SyncUtil() {
  }

  public static void waitOn(Object monitor, long millis) {
    try {
      // As with Object.wait, the caller must hold the monitor and a wait of 0 lasts until woken; a
      // return can also follow a timeout or a spurious wakeup.
      monitor.wait(millis);
    }
    catch (InterruptedException e) {
      // An interrupt ends the wait early and sets the flag again, so a caller must check the flag
      // itself.
      Thread.currentThread().interrupt();
    }
  }

  public static void notifyAllOn(Object monitor) {
    monitor.notifyAll();
  }
}
