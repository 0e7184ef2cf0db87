/*
 * Holds one OAuth sign-in's settings in a ResultRow that the constructor fills once from the
 * connection and the operation's inputs, and that the sign-in then reads and adds to. save() is
 * called after a token reply has set OAuthAccessToken. load() is static, so a connection can pick
 * up a kept token before any sign-in starts. MEMORY is shared by every instance and is locked on
 * itself wherever it is read or written.
 */
package RenvaVio;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one OAuth sign-in, as FacebookOAuthHandler and OAuthConfig.fromConfig read and
 * fill them: the connection's OAuth properties under the keys OAuthConfig reads (client_id,
 * client_secret, callback_url, scope, verifier, version, authorize_url: the dialog of the URL
 * setting's host, launch_browser_cmd), with the operation's inputs over them (CallbackUrl, Scope,
 * Verifier, State, AuthMode, AuthType as param:auth_type, and OAuthRefreshToken as the token to
 * exchange), and the values the sign-in sets (OAuthAccessToken, ExpiresIn, ...).
 * <p>
 * save() hands the connection's OAuth properties (FacebookDriverInfo.getOauthProperties:
 * OAuthAccessToken, OAuthExpiresIn from ExpiresIn, and OAuthTokenTimestamp, the Unix time in
 * milliseconds when the token was saved) to the connection and, with InitiateOAuth GETANDREFRESH or
 * REFRESH, keeps them in the OAuthSettingsLocation file as name=value lines (an IniFile); a
 * location that begins with memory:// is kept in memory, for the life of the program, instead.
 */
public class ConnectionSettings {
  /**
   * Settings files kept in memory, keyed by the whole OAuthSettingsLocation string and shared by
   * all connections for the life of the program.
   */
  private static final Map<String, IniFile> MEMORY = new HashMap<String, IniFile>();
  private final ConnectionProperties3 connection;
  /**
   * A copy of the operation's inputs, so the param:auth_type added below never changes the
   * caller's row.
   */
  private final ResultRow inputs = new ResultRow();
  private final ResultRow values = new ResultRow();
  private ResultRow response = new ResultRow();

  public ConnectionSettings(ConnectionProperties3 connection, ResultRow inputs) {
    this.connection = connection;
    this.inputs.merge(inputs, true);
    String version = connection.getString("Version");
    set("version", version);
    set("client_id", connection.getString("OAuthClientId"));
    set("client_secret", connection.getString("OAuthClientSecret"));
    set("callback_url", first(inputs.getValue("CallbackUrl"), connection.getString("CallbackURL")));
    set("scope", first(inputs.getValue("Scope"), connection.getString("Scope")));
    set("verifier", first(inputs.getValue("Verifier"), connection.getString("OAuthVerifier")));
    set("state", inputs.getValue("State"));
    set("AuthMode", inputs.getValue("AuthMode"));
    set("token", inputs.getValue("OAuthRefreshToken"));
    set("launch_browser_cmd", connection.getString("OAuthLaunchBrowserCmd"));
    set("GraphURL", connection.getString("URL"));
    set("authorize_url", FacebookParams.getGraphUrl(connection.getString("URL"), "https://www.facebook.com/") + "v" + version + "/dialog/oauth");
    // AuthType goes only into the inputs, under the param: prefix, so it reaches the authorization
    // URL as an extra parameter rather than as a setting.
    if (!PlatformUtils.isEmpty(inputs.getValue("AuthType"))) {
      this.inputs.setValue("param:auth_type", inputs.getValue("AuthType"));
    }
  }

  private static String first(String value, String otherwise) {
    return PlatformUtils.isEmpty(value) ? otherwise : value;
  }

  /** The value of a setting, or null. */
  public String getValue(String name) {
    return values.getValue(name);
  }

  public void set(String name, String value) {
    values.setValue(name, value);
  }

  /** The operation's inputs (with param:auth_type), whose param:* values are extra parameters of the authorization URL. */
  public ResultRow getInputs() {
    return inputs;
  }

  /** The connection, whose settings (Timeout) the sign-in's requests take. */
  public ConnectionProperties3 getHttpSettings() {
    return connection;
  }

  /** The values of the last token reply (see TokenResponseReader). */
  public ResultRow getResponse() {
    return response;
  }

  public void setResponse(ResultRow response) {
    this.response = response;
  }

  /** Hands a new token to the connection and, with InitiateOAuth on, keeps it in the settings file; without one it does nothing. */
  public void save() throws ActionException {
    if (getValue("OAuthAccessToken") == null) {
      return;
    }
    set("OAuthExpiresIn", PlatformUtils.nullToEmpty(getValue("ExpiresIn")));
    set("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
    // The file is built even when it is never written, because the loop fills both it and the
    // connection in one pass.
    IniFile file = new IniFile();
    for (String name : FacebookDriverInfo.getOauthProperties()) {
      connection.setProperty(name, getValue(name));
      file.setValue(null, name, getValue(name));
    }
    // Without InitiateOAuth the token lives only on this connection.
    if (OAuthHelper.isOAuthEnabled(connection)) {
      String location = PlatformUtils.nullToEmpty(connection.getString("OAuthSettingsLocation"));
      if (location.startsWith("memory://")) {
        // Putting under the same location replaces the file an earlier save kept there.
        synchronized (MEMORY) {
          MEMORY.put(location, file);
        }
        return;
      }
      // Missing directories are made first; getParentFile gives null only for a filesystem root.
      File parent = new File(location).getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      file.saveSafely(location);
    }
  }

  /** Gives the connection the OAuth properties its settings file keeps, when it has the file. */
  public static void load(ConnectionProperties3 connection) throws ActionException {
    // An unset location becomes empty, which is neither a memory location nor an existing file, so
    // nothing is loaded.
    String location = PlatformUtils.nullToEmpty(connection.getString("OAuthSettingsLocation"));
    IniFile file;
    if (location.startsWith("memory://")) {
      synchronized (MEMORY) {
        file = MEMORY.get(location);
      }
    }
    else {
      file = new File(location).isFile() ? IniFile.loadSafely(location) : null;
    }
    for (String name : FacebookDriverInfo.getOauthProperties()) {
      // Only names the file holds are copied, so the connection keeps its own value for any
      // property the file lacks.
      if (file != null && file.getValue(null, name) != null) {
        connection.setProperty(name, file.getValue(null, name));
      }
    }
  }
}
