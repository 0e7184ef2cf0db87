/*
 * Runs a sign-in step as a script action: each subclass only implements authorize, and execute
 * wraps it by building the settings and publishing the chosen outputs.
 */
package RenvaVio;

/**
 * The base of the OAuth operations of the scripts: execute builds the settings of the sign-in from
 * the connection and the operation's inputs (ConnectionSettings, kept in context), has authorize
 * read and fill them, and pushes one item with the values it set of OAuthAccessToken,
 * OAuthRefreshToken, ExpiresIn and URL.
 */
public abstract class OAuthHandlerBase implements InsightAction {
  protected ConnectionSettings context;

  public abstract void authorize(ConnectionSettings settings) throws ActionException;

  @Override
  public void execute(ActionContext action) throws ServiceException {
    ConnectionSettings settings = new ConnectionSettings((ConnectionProperties3)action.getProperty("connection"), action.getInputs());
    context = settings;
    authorize(settings);
    // Only values the step actually set become outputs; one item is pushed even when none was set.
    for (String name : new String[] { "OAuthAccessToken", "OAuthRefreshToken", "ExpiresIn", "URL" }) {
      if (settings.getValue(name) != null) {
        action.setOutput(name, settings.getValue(name));
      }
    }
    action.pushItem(null, null);
  }
}
