package RenvaVio;

/**
 * The App-mode part of a sign-in's configuration.
 */
public final class AppAuthHelper {
  private AppAuthHelper() {
  }

  /**
   * Marks a sign-in whose settings name no app of their own (no client_id) as one for the driver's
   * embedded app (setCdataApp); this build embeds no app, so the dialog refuses such a sign-in.
   */
  public static void configure(OAuthConfig config, ConnectionSettings settings) {
    config.setCdataApp(PlatformUtils.isEmpty(config.getClientId()));
  }
}
