/*
 * Builds the authorization dialog URL from the sign-in's OAuth config and stores it as the URL
 * setting, which the base then outputs.
 */
package RenvaVio;

/**
 * facebookadoGetUserAuthorizationUrl: the URL of the authorization dialog (OAuthFlow) for the
 * settings of a sign-in, as URL.
 */
public class OAuthAuthorizationUrl extends OAuthHandlerBase {
  @Override
  public void authorize(ConnectionSettings settings) throws ActionException {
    settings.set("URL", OAuthFlow.getAuthorizationUrl(OAuthConfig.fromConfig(settings)));
  }
}
