/*
 * Turns a jdbc:facebook: URL plus a Properties object into a FacebookConnection. Loading the class
 * registers one instance with DriverManager. connect and getPropertyInfo both go through settings,
 * which merges the URL's connection string and the Properties into a ConnectionProperties3 built
 * on the "jdbc" property table. The version numbers are parsed from FacebookDriverInfo's product
 * version, which FacebookDatabaseMetaData also reads through versionPart.
 */
package RenvaVio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The start of the driver: a java.sql.Driver for jdbc:facebook: URLs, found by DriverManager through
 * META-INF/services/java.sql.Driver. The URL carries the connection string after the prefix:
 * jdbc:facebook:OAuthAccessToken=abc;Timeout=30;
 */
public class FacebookDriver implements Driver {
  static {
    // A registration failure becomes an ExceptionInInitializerError, so the class fails to load
    // rather than leaving an unregistered driver.
    try {
      DriverManager.registerDriver(new FacebookDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    String prefix = FacebookDriverInfo.URL_PREFIX;
    // The prefix match ignores case, so JDBC:FACEBOOK: is accepted too. A null URL gives false
    // instead of throwing.
    return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Returning null rather than throwing tells DriverManager that this driver does not handle
      // the URL, so it can try other drivers.
      return null;
    }
    return new FacebookConnection(url, settings(url, info));
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    ConnectionProperties3 settings = settings(url, info);
    PropertyDescriptors descriptors = FacebookDriverInfo.getPropertyDescriptors();
    DriverPropertyInfo[] result = new DriverPropertyInfo[descriptors.size()];
    for (int i = 0; i < result.length; i++) {
      // Each descriptor row gives one DriverPropertyInfo. Its value is the merged setting, or the
      // table's default when the setting is unset.
      String name = descriptors.get(i, PropertyDescriptors.NAME);
      String value = settings.getString(name);
      DriverPropertyInfo property = new DriverPropertyInfo(name,
          value != null ? value : descriptors.get(i, PropertyDescriptors.DEFAULT));
      property.description = descriptors.get(i, PropertyDescriptors.DESCRIPTION);
      String allowed = descriptors.get(i, PropertyDescriptors.ALLOWED);
      // ALLOWED is a comma-separated list such as "a,b"; an empty one leaves choices null.
      property.choices = PlatformUtils.isEmpty(allowed) ? null : allowed.split(",");
      // Only the exact string "true" marks a property as required.
      property.required = "true".equals(descriptors.get(i, PropertyDescriptors.REQUIRED));
      result[i] = property;
    }
    return result;
  }

  /**
   * The connection's settings: the URL's connection string, then the Properties argument (which
   * wins), checked against the "jdbc" property table and completed with its defaults.
   */
  private ConnectionProperties3 settings(String url, Properties info) throws SQLException {
    ConnectionProperties3 settings = new ConnectionProperties3(FacebookDriverInfo.getProviderSetting("jdbc"));
    try {
      if (acceptsURL(url)) {
        // Everything after the prefix is the connection string: for jdbc:facebook:Timeout=30; that
        // is Timeout=30;.
        settings.setProperties(url.substring(FacebookDriverInfo.URL_PREFIX.length()));
      }
      if (info != null) {
        for (String name : info.stringPropertyNames()) {
          // Properties are set after the URL, so a name given in both takes the Properties value.
          settings.setProperty(name, info.getProperty(name));
        }
      }
    } catch (IllegalArgumentException e) {
      // A bad setting surfaces as SQLState 08001, the code for a client that could not establish a
      // connection.
      throw new SQLException(e.getMessage(), "08001", e);
    }
    // Defaults are applied only after both sources are read, so that connect and getPropertyInfo
    // see the same completed settings.
    settings.applyDefaults();
    return settings;
  }

  @Override
  public int getMajorVersion() {
    return versionPart(0);
  }

  @Override
  public int getMinorVersion() {
    return versionPart(1);
  }

  /** A part of the product version "major.minor.build.revision". */
  static int versionPart(int index) {
    return Integer.parseInt(FacebookDriverInfo.getProductInfo("Version").split("\\.")[index]);
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
