/*
 * Puts a _connection item into each server session that reads connection settings by name. A value
 * already held by the row wins. Otherwise the setting of that name is used, then the setting with
 * an OAuth prefix, and the settings' case-insensitive lookup lets accesstoken find
 * OAuthAccessToken.
 */
package RenvaVio;

import java.util.Collections;
import java.util.List;

/**
 * Gives a session the _connection item: the connection's settings by name, where a name without
 * its OAuth prefix also reads the OAuth setting ([_connection.accesstoken] is OAuthAccessToken).
 */
public class ConnectionHandler implements RequestHandler {
  private final ConnectionProperties3 settings;

  public ConnectionHandler(ConnectionProperties3 settings) {
    this.settings = settings;
  }

  @Override
  public void handle(ServerSession session) {
    // A new anonymous row is made for each session, and each one reads the shared settings object.
    session.setItem("_connection", new ResultRow() {
      @Override
      public List<String> getValues(String name) {
        List<String> values = super.getValues(name);
        String setting = settings.getString(name);
        if (setting == null) {
          setting = settings.getString("OAuth" + name);
        }
        // A missing or empty setting leaves the row's own result, which may be null; otherwise the
        // setting comes back as a one-element list.
        return values != null || PlatformUtils.isEmpty(setting) ? values : Collections.singletonList(setting);
      }
    });
  }
}
