/*
 * Derives a node id from the local host name via InetAddress, catching every exception so the call
 * never throws.
 */
package RenvaVio;

import java.net.InetAddress;

/**
 * Facts about this machine that licensing is bound to.
 */
final class LicenseInfo {
  private LicenseInfo() {
  }

  /** This machine's node id: its host name in upper case, or "" when it cannot be found. */
  public static String LIC_GETNODEID() {
    try {
      return InetAddress.getLocalHost().getHostName().toUpperCase();
    } catch (Exception e) {
      return "";
    }
  }
}
