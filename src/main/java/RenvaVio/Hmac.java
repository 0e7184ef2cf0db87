/*
 * Computes an HMAC-SHA256 digest of the data under the given key.
 */
package RenvaVio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 (the Graph API's appsecret_proof is that of the access token, keyed by the app secret).
 */
final class Hmac {
  private Hmac() {
  }

  public static byte[] sign(byte[] data, byte[] key) throws java.security.GeneralSecurityException {
    // A new Mac is made for each call, so concurrent callers share no state.
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data);
  }
}
