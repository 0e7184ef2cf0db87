/*
 * A static holder whose configure leaves both the config and the settings untouched. The private
 * constructor prevents instances.
 */
package RenvaVio;

/**
 * The App-mode part of a sign-in's configuration.
 */
public final class AppAuthHelper {
  private AppAuthHelper() {
  }

  /**
   * Nothing to add: this build embeds no app of its own, so an App-mode sign-in takes the app of
   * its settings (OAuthClientId), and the dialog refuses one without.
   */
  public static void configure(OAuthConfig config, ConnectionSettings settings) {
  }
}
