/*
 * Holds fixed metadata for a JDBC driver and hands it out through static methods.
 * getPropertyDescriptors lays out every connection property as a flat run of strings, 14 per
 * property, and wraps them in a PropertyDescriptors object. The small getters return shared arrays
 * or strings, two of which, OPERATORS and SUPPORTED_ACTIONS, are built on first use and cached.
 * getProductInfo maps a field name, matched without regard to case, to a fixed string or to a
 * value from LicenseManager, LicenseInfo or the JVM. No method needs another to run first.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and never creates an instance of itself.
 */
public class FacebookDriverInfo
{
  /**
   * Matches the third part of the version string that getProductInfo returns for "Version", so a
   * change to one should be made to the other.
   */
  public static String BUILD_ID = "7930";
  /**
   * Like the other public constants here, this is static but not final, so any code can reassign
   * it for the whole JVM.
   */
  public static String PACKAGE_NAME = "cdata.jdbc.facebook";
  
  public static String SKU_CODE = "RBRGV";
  /**
   * Returned as is by getProductInfo("Datasource").
   */
  public static String DATASOURCE_NAME = "Facebook";
  /**
   * Ends with a colon, so the text that follows it in a URL needs no separator.
   */
  public static String URL_PREFIX = "jdbc:facebook:";
  public static String COMPANY = "Vendor Corp.";
  public static String WEBSITE = "www.vendor.example";
  public static String RIGHTS = "All rights reserved.";
  
  public static String JAR_NAME = "cdata.jdbc.facebook.jar";
  
  /**
   * Both descriptors that have the marker PASSWORD in their tenth slot, FirewallPassword and
   * ProxyPassword, appear here; OdaPassword, Password and PWD have no descriptor in
   * getPropertyDescriptors.
   */
  private static String[] PASSWORD_PROPERTIES = {
    "FirewallPassword", "OdaPassword", "Password", "ProxyPassword", "PWD"
  };
  
  /**
   * OAuthAccessToken, OAuthClientSecret and OAuthVerifier are the descriptors that carry the
   * marker SENSITIVE; the other three names have no descriptor here.
   */
  private static String[] SECRET_PROPERTIES = {
    "OAuthAccessToken", "OAuthClientSecret", "OAuthEncryptKey", "OAuthVerifier", "OEMKey", "PLI"
  };
  
  /**
   * These three are exactly the descriptors whose ninth slot is "true", so a new entry with that
   * flag belongs in this list too.
   */
  private static String[] OAUTH_PROPERTIES = {
    "OAuthAccessToken", "OAuthExpiresIn", "OAuthTokenTimestamp"
  };
  
  /**
   * A zero-length array returned by getEmptyProperties; each call gets the same instance.
   */
  private static String[] NO_PROPERTIES = {
    
  };
  
  /**
   * Stays null until the first call to getOperators fills it.
   */
  private static String[] OPERATORS;
  /**
   * Stays null until the first call to getSupportedActions sets it.
   */
  private static String SUPPORTED_ACTIONS;
  
  // Each property is described by 14 consecutive values in the list.
  public static PropertyDescriptors getPropertyDescriptors()
  {
    // A new list is built on every call, so each caller gets its own descriptors and nothing is
    // cached.
    List<String> v = new ArrayList<String>();
    
    // The slots are, in order: display name, description, type name, comma-separated choices,
    // default value, category, a "true"/"false" flag, a slot that is blank in every entry, a
    // second flag, a marker that is blank or SENSITIVE or PASSWORD, the property key, two numeric
    // strings, and a condition written as Key=values. For example, this entry uses "Version", the
    // description, "String", blank, "11.0", "Authentication", "false", blank, "false", blank,
    // "Version", "2", "1", blank. Every add must keep this order, and each new property needs
    // exactly 14 adds, or every later entry shifts.
    v.add("Version");
    v.add("The Facebook Graph API version to use.");
    v.add("String");
    v.add("");
    v.add("11.0");
    v.add("Authentication");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Version");
    v.add("2");
    v.add("1");
    v.add("");
    
    // Slot 13 holds the same value for every entry in a category: 1 for Authentication, 10 for
    // OAuth, 20 for SSL, 25 for Firewall, 26 for Proxy, 30 for Logging, 35 for Schema, 40 for
    // Caching and 99 for Miscellaneous. Slot 12 rises within a category.
    v.add("Authenticate As Page");
    
    v.add("The name or Id of a page to authenticate as when making requests to Facebook.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("Authentication");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("AuthenticateAsPage");
    v.add("3");
    v.add("1");
    v.add("");
    
    v.add("Initiate OAuth");
    
    v.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
    v.add("String");
    // The allowed choices are one comma-separated string, and the default in the next slot, OFF,
    // is one of them.
    v.add("OFF,GETANDREFRESH,REFRESH");
    v.add("OFF");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("InitiateOAuth");
    v.add("1");
    v.add("10");
    // The condition names another property, AuthScheme, followed by the values it is compared to,
    // separated by commas.
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("OAuth Client Id");
    
    v.add("The client ID assigned when you register your application with an OAuth authorization server.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("OAuthClientId");
    v.add("3");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("OAuth Client Secret");
    
    v.add("The client secret assigned when you register your application with an OAuth authorization server.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    // SENSITIVE in the tenth slot tags a secret; PASSWORD is used instead for the firewall and
    // proxy passwords.
    v.add("SENSITIVE");
    v.add("OAuthClientSecret");
    v.add("4");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("OAuth Access Token");
    
    v.add("The access token for connecting using OAuth.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    // OAuthAccessToken is the only entry whose seventh slot is "true".
    v.add("true");
    v.add("");
    v.add("true");
    v.add("SENSITIVE");
    v.add("OAuthAccessToken");
    v.add("5");
    v.add("10");
    // Its condition depends on the InitiateOAuth values REFRESH and OFF, unlike the other OAuth
    // entries, which use the AuthScheme condition.
    v.add("InitiateOAuth=REFRESH,OFF");
    
    v.add("OAuth Settings Location");
    
    v.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.");
    v.add("String");
    v.add("");
    // The doubled backslashes are Java escapes, so the stored default holds single backslashes,
    // and the %APPDATA% token stays as literal text in this code.
    v.add("%APPDATA%\\Vendor\\Facebook Data Provider\\OAuthSettings.txt");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("OAuthSettingsLocation");
    v.add("10");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("Callback URL");
    
    v.add("The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("CallbackURL");
    v.add("15");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("Scope");
    
    v.add("The scope to use when authenticating to Facebook.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Scope");
    v.add("16");
    v.add("10");
    v.add("");
    
    v.add("OAuth Verifier");
    
    v.add("The verifier code returned from the OAuth authorization URL.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("SENSITIVE");
    v.add("OAuthVerifier");
    v.add("30");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("OAuth Expires In");
    
    v.add("The lifetime in seconds of the OAuth AccessToken.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("true");
    v.add("");
    v.add("OAuthExpiresIn");
    v.add("37");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("OAuth Token Timestamp");
    
    v.add("The Unix epoch timestamp in milliseconds when the current Access Token was created.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("OAuth");
    v.add("false");
    v.add("");
    v.add("true");
    v.add("");
    v.add("OAuthTokenTimestamp");
    v.add("40");
    v.add("10");
    v.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
    
    v.add("SSL Server Cert");
    
    v.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("SSL");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("SSLServerCert");
    v.add("11");
    v.add("20");
    v.add("");
    
    v.add("Firewall Type");
    
    v.add("The protocol used by a proxy-based firewall.");
    v.add("String");
    v.add("NONE,TUNNEL,SOCKS4,SOCKS5");
    v.add("NONE");
    v.add("Firewall");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("FirewallType");
    v.add("1");
    v.add("25");
    v.add("");
    
    v.add("Firewall Server");
    
    v.add("The name or IP address of a proxy-based firewall.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("Firewall");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("FirewallServer");
    v.add("2");
    v.add("25");
    // The condition lists every FirewallType choice except the default, NONE.
    v.add("FirewallType=TUNNEL,SOCKS4,SOCKS5");
    
    v.add("Firewall Port");
    
    v.add("The TCP port for a proxy-based firewall.");
    // The type slot is a plain string, so this default of "0" is stored as text like every other
    // value.
    v.add("Integer");
    v.add("");
    v.add("0");
    v.add("Firewall");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("FirewallPort");
    v.add("3");
    v.add("25");
    // NotEmpty takes the place of a value list and depends on FirewallServer, not on FirewallType.
    v.add("FirewallServer=NotEmpty");
    
    v.add("Firewall User");
    
    v.add("The user name to use to authenticate with a proxy-based firewall.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("Firewall");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("FirewallUser");
    v.add("4");
    v.add("25");
    v.add("FirewallServer=NotEmpty");
    
    v.add("Firewall Password");
    
    v.add("A password used to authenticate to a proxy-based firewall.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("Firewall");
    v.add("false");
    v.add("");
    v.add("false");
    // The PASSWORD marker matches the FirewallPassword entry in PASSWORD_PROPERTIES.
    v.add("PASSWORD");
    v.add("FirewallPassword");
    v.add("5");
    v.add("25");
    v.add("FirewallServer=NotEmpty");
    
    v.add("Proxy Auto Detect");
    
    v.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.");
    
    v.add("Boolean");
    
    v.add("");
    // This Boolean default is spelled "False", while others such as AutoCache use "false", so code
    // that compares these strings has to ignore case to treat them alike.
    v.add("False");
    v.add("Proxy");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("ProxyAutoDetect");
    v.add("1");
    v.add("26");
    v.add("");
    
    v.add("Proxy Server");
    
    v.add("The hostname or IP address of a proxy to route HTTP traffic through.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Proxy");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("ProxyServer");
    v.add("2");
    v.add("26");
    // The condition is written in lower case, "false", although the default of ProxyAutoDetect
    // above is "False".
    v.add("ProxyAutoDetect=false");
    
    v.add("Proxy Port");
    v.add("The TCP port the ProxyServer proxy is running on.");
    
    v.add("Integer");
    
    v.add("");
    
    v.add("80");
    v.add("Proxy");
    
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    
    v.add("ProxyPort");
    v.add("3");
    v.add("26");
    v.add("ProxyServer=NotEmpty");
    
    v.add("Proxy Auth Scheme");
    v.add("The authentication type to use to authenticate to the ProxyServer proxy.");
    
    v.add("String");
    
    // Six choices; the default BASIC is the first one, and the ProxyUser and ProxyPassword
    // conditions list every choice except NONE.
    v.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
    
    v.add("BASIC");
    
    v.add("Proxy");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    
    v.add("ProxyAuthScheme");
    
    v.add("4");
    v.add("26");
    v.add("ProxyAutoDetect=false");
    
    v.add("Proxy User");
    v.add("A user name to be used to authenticate to the ProxyServer proxy.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Proxy");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("ProxyUser");
    v.add("5");
    v.add("26");
    // Depends on ProxyAuthScheme, so these credentials go with the scheme choice and not directly
    // with ProxyServer.
    v.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
    
    v.add("Proxy Password");
    v.add("A password to be used to authenticate to the ProxyServer proxy.");
    v.add("String");
    v.add("");
    v.add("");
    v.add("Proxy");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("PASSWORD");
    v.add("ProxyPassword");
    v.add("6");
    v.add("26");
    v.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
    
    v.add("Proxy SSL Type");
    v.add("The SSL type to use when connecting to the ProxyServer proxy.");
    v.add("String");
    v.add("AUTO,ALWAYS,NEVER,TUNNEL");
    v.add("AUTO");
    v.add("Proxy");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("ProxySSLType");
    v.add("7");
    v.add("26");
    v.add("ProxyServer=NotEmpty");
    
    v.add("Proxy Exceptions");
    v.add("A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .");
    
    v.add("String");
    
    v.add("");
    
    v.add("");
    
    v.add("Proxy");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    v.add("");
    v.add("ProxyExceptions");
    v.add("10");
    v.add("26");
    v.add("ProxyServer=NotEmpty");
    
    v.add("Logfile");
    v.add("A filepath which designates the name and location of the log file.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Logging");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Logfile");
    v.add("1");
    v.add("30");
    v.add("");
    
    v.add("Verbosity");
    v.add("The verbosity level that determines the amount of detail included in the log file.");
    
    v.add("String");
    
    v.add("");
    v.add("1");
    v.add("Logging");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Verbosity");
    v.add("5");
    v.add("30");
    v.add("");
    
    v.add("Log Modules");
    v.add("Core modules to be included in the log file.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Logging");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("LogModules");
    v.add("6");
    v.add("30");
    v.add("");
    
    v.add("Max Log File Size");
    v.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB).");
    
    v.add("String");
    
    v.add("");
    v.add("100MB");
    v.add("Logging");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("MaxLogFileSize");
    v.add("10");
    v.add("30");
    // Like MaxLogFileCount, this depends on Logfile being set.
    v.add("Logfile=NotEmpty");
    
    v.add("Max Log File Count");
    v.add("A string specifying the maximum file count of log files.");
    
    v.add("Integer");
    
    v.add("");
    // The default is stored as the string "-1"; the type slot says Integer, but the list holds
    // only strings.
    v.add("-1");
    v.add("Logging");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("MaxLogFileCount");
    v.add("11");
    v.add("30");
    v.add("Logfile=NotEmpty");
    
    v.add("Location");
    v.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    
    v.add("String");
    
    v.add("");
    
    // Equals the string returned by getDefaultLocation, so changing only one of them would make
    // the "DefaultLocation" product info disagree with this default.
    v.add("%APPDATA%\\Vendor\\Facebook Data Provider\\Schema");
    
    v.add("Schema");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    
    v.add("Location");
    
    v.add("1");
    
    v.add("35");
    
    v.add("");
    
    v.add("Browsable Schemas");
    
    v.add("This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.");
    
    v.add("String");
    
    v.add("");
    
    v.add("");
    
    v.add("Schema");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    v.add("BrowsableSchemas");
    v.add("2");
    v.add("35");
    v.add("");
    
    v.add("Tables");
    
    v.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
    
    v.add("String");
    
    v.add("");
    
    v.add("");
    
    v.add("Schema");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    v.add("Tables");
    v.add("3");
    v.add("35");
    v.add("");
    
    v.add("Views");
    v.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Schema");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Views");
    v.add("4");
    v.add("35");
    v.add("");
    
    v.add("Auto Cache");
    // The caching entries leave slots 12 and 13 out of step with the other categories: slot 12
    // goes 1, 3, 5, 10, 15, 16, 20, not 1 through 7.
    v.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
    
    v.add("Boolean");
    
    v.add("");
    v.add("false");
    v.add("Caching");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("AutoCache");
    v.add("1");
    v.add("40");
    v.add("");
    
    v.add("Cache Driver");
    v.add("The database driver to be used to cache data.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Caching");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("CacheDriver");
    v.add("3");
    v.add("40");
    v.add("");
    
    v.add("Cache Connection");
    v.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Caching");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("CacheConnection");
    v.add("5");
    v.add("40");
    v.add("");
    
    v.add("Cache Location");
    v.add("Specifies the path to the cache when caching to a file.");
    
    v.add("String");
    
    v.add("");
    
    v.add("%APPDATA%\\Vendor\\Facebook Data Provider");
    
    v.add("Caching");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    
    v.add("CacheLocation");
    
    v.add("10");
    
    v.add("40");
    
    v.add("");
    
    v.add("Cache Tolerance");
    v.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
    
    v.add("Integer");
    
    v.add("");
    v.add("600");
    v.add("Caching");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("CacheTolerance");
    v.add("15");
    v.add("40");
    v.add("");
    
    v.add("Offline");
    v.add("Use offline mode to get the data from the cache instead of the live source.");
    
    v.add("Boolean");
    
    v.add("");
    v.add("false");
    v.add("Caching");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Offline");
    v.add("16");
    v.add("40");
    v.add("");
    
    v.add("Cache Metadata");
    v.add("This property determines whether or not to cache the table metadata to a file store.");
    
    v.add("Boolean");
    
    v.add("");
    v.add("false");
    v.add("Caching");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("CacheMetadata");
    v.add("20");
    v.add("40");
    v.add("");
    
    v.add("Aggregate Format");
    v.add("The format aggregate or collection columns should return in.");
    
    v.add("String");
    
    // The choices are JSON and XML, and the default is JSON.
    v.add("JSON,XML");
    
    v.add("JSON");
    
    v.add("Miscellaneous");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    v.add("AggregateFormat");
    
    // Every Miscellaneous entry leaves slot 12 blank, and all share 99 in slot 13.
    v.add("");
    
    v.add("99");
    
    v.add("");
    
    v.add("Batch Size");
    v.add("The maximum size of each batch operation to submit.");
    
    v.add("Integer");
    
    v.add("");
    v.add("0");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("BatchSize");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Connection Life Time");
    v.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
    
    v.add("Integer");
    
    v.add("");
    v.add("0");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("ConnectionLifeTime");
    v.add("");
    v.add("99");
    // This condition names UseConnectionPooling, whose entry is added last; since each slot only
    // stores text, the order in which entries are added does not affect the reference.
    v.add("UseConnectionPooling=true");
    
    v.add("Connect On Open");
    v.add("This property species whether to connect to the Facebook when the connection is opened.");
    
    v.add("Boolean");
    
    v.add("");
    v.add("false");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("ConnectOnOpen");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Max Rows");
    v.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
    
    v.add("Integer");
    
    v.add("");
    v.add("-1");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("MaxRows");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Other");
    // This is a display description only; nothing in this code hides the property.
    v.add("These hidden properties are used only in specific use cases.");
    
    v.add("String");
    
    v.add("");
    
    v.add("");
    
    v.add("Miscellaneous");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    v.add("Other");
    
    v.add("");
    
    v.add("99");
    
    v.add("");
    
    v.add("Pagesize");
    v.add("The maximum number of results to return per page from Facebook.");
    
    v.add("String");
    
    v.add("");
    
    v.add("");
    
    v.add("Miscellaneous");
    
    v.add("false");
    
    v.add("");
    
    v.add("false");
    
    v.add("");
    v.add("Pagesize");
    
    v.add("");
    
    v.add("99");
    
    v.add("");
    
    v.add("Pool Idle Timeout");
    v.add("The allowed idle time for a connection before it is closed.");
    
    v.add("Integer");
    
    v.add("");
    v.add("60");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("PoolIdleTimeout");
    v.add("");
    v.add("99");
    v.add("UseConnectionPooling=true");
    
    v.add("Pool Max Size");
    v.add("The maximum connections in the pool.");
    
    v.add("Integer");
    
    v.add("");
    v.add("100");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("PoolMaxSize");
    v.add("");
    v.add("99");
    v.add("UseConnectionPooling=true");
    
    v.add("Pool Min Size");
    v.add("The minimum number of connections in the pool.");
    
    v.add("Integer");
    
    v.add("");
    v.add("1");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("PoolMinSize");
    v.add("");
    v.add("99");
    v.add("UseConnectionPooling=true");
    
    v.add("Pool Wait Time");
    v.add("The max seconds to wait for an available connection.");
    
    v.add("Integer");
    
    v.add("");
    v.add("60");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("PoolWaitTime");
    v.add("");
    v.add("99");
    v.add("UseConnectionPooling=true");
    
    v.add("Pseudo Columns");
    v.add("This property indicates whether or not to include pseudo columns as columns to the table.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("PseudoColumns");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Readonly");
    v.add("You can use this property to enforce read-only access to Facebook from the provider.");
    
    v.add("Boolean");
    
    v.add("");
    v.add("false");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Readonly");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("RTK");
    v.add("The runtime key used for licensing.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("RTK");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Support Enhanced SQL");
    v.add("This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.");
    
    v.add("Boolean");
    
    v.add("");
    v.add("true");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("SupportEnhancedSQL");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Target");
    v.add("A default target if none is specified. Used for some tables, such as Comments, where a target may be specified.");
    
    v.add("String");
    
    v.add("");
    v.add("");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Target");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Timeout");
    
    v.add("The value in seconds until the timeout error is thrown, canceling the operation.");
    v.add("Integer");
    v.add("");
    v.add("60");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("Timeout");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Upload Linked Media");
    v.add("Upload linked photos or videos before inserting a new Post.");
    v.add("Boolean");
    v.add("");
    v.add("False");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("UploadLinkedMedia");
    v.add("");
    v.add("99");
    v.add("");
    
    v.add("Use Connection Pooling");
    v.add("This property enables connection pooling.");
    v.add("Boolean");
    v.add("");
    v.add("False");
    v.add("Miscellaneous");
    v.add("false");
    v.add("");
    v.add("false");
    v.add("");
    v.add("UseConnectionPooling");
    v.add("");
    v.add("99");
    v.add("");
    
    // With 61 properties of 14 strings each, the array has 854 elements. The length must stay a
    // multiple of 14 for the groups to line up.
    return new PropertyDescriptors(v.toArray(new String[v.size()]));
  }
  

  /**
   * Passes the key unchanged to DriverRegistry.getDriver and returns its result.
   */
  public static ProviderSetting getProviderSetting(String key)
  {
    return DriverRegistry.getDriver(key);
  }
  

  /**
   * Returns the shared static array itself, so a caller that writes into it changes what every
   * later caller sees; the same holds for the next three getters.
   */
  public static String[] getPasswordProperties()
  {
    return PASSWORD_PROPERTIES;
  }
  

  public static String[] getSecretProperties()
  {
    return SECRET_PROPERTIES;
  }
  


  public static String[] getOauthProperties()
  {
    return OAUTH_PROPERTIES;
  }
  


  /**
   * Always returns the same zero-length array, so a caller can loop over the result without a null
   * check.
   */
  public static String[] getEmptyProperties()
  {
    return NO_PROPERTIES;
  }
  

  /**
   * Builds a new ConnectionProperties3 for each call and passes it one Key=value string.
   */
  public static void enableFips()
  {
    new ConnectionProperties3().setProperties("UseFIPSCompliantAPI=true");
  }
  
  public static String getSupportedActions()
  {
    // The null check runs without a lock, but two threads that both see null assign the same text,
    // so either way callers get equal strings.
    if (SUPPORTED_ACTIONS == null)
      SUPPORTED_ACTIONS = "oauth,transactions,assignedid,limit,select,insert,update,delete,replicate,";
    return SUPPORTED_ACTIONS;
  }
  

  public static String[] getOperators()
  {
    // The list is built once and stored, so later calls return the same array object with 11
    // operators in this fixed order.
    if (OPERATORS == null) {
      List<String> v = new ArrayList<String>();
      v.add("=");
      v.add("!=");
      v.add(">");
      v.add("<");
      v.add(">=");
      v.add("<=");
      v.add("AND");
      v.add("LIKE");
      v.add("NOT LIKE");
      v.add("IN");
      v.add("NOT IN");
      // A zero-length array argument makes toArray allocate an array of the exact size.
      OPERATORS = v.toArray(new String[0]);
    }
    return OPERATORS;
  }
  
  /**
   * Each branch calls equalsIgnoreCase on the literal, so "version" and "VERSION" both match, and
   * a null field never matches and falls through to the final null.
   */
  public static String getProductInfo(String field) {
    if ("Product".equalsIgnoreCase(field))
      return "Vendor JDBC Driver for Facebook 2021";
    if ("Edition".equalsIgnoreCase(field))
      return "JDBC";
    if ("Version".equalsIgnoreCase(field))
      return "21.0.7930.0";
    if ("Datasource".equalsIgnoreCase(field))
      return DATASOURCE_NAME;
    // Delegates to LicenseInfo each time and is not cached here.
    if ("NodeId".equalsIgnoreCase(field))
      return LicenseInfo.LIC_GETNODEID();
    if ("HelpURL".equalsIgnoreCase(field))
      return "https://cdn.vendor.example/help/RBG/jdbc/default.htm";
    if ("SKU".equalsIgnoreCase(field))
      return "RBG";
    if ("Lang".equalsIgnoreCase(field))
      return "en";
    if ("License".equalsIgnoreCase(field))
      return LicenseManager.getLicenseDesc();
    // Uses the path of the code source this class was loaded from, such as the jar that contains
    // it.
    if ("Location".equalsIgnoreCase(field))
      return FacebookDriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    // Reports the running JVM version, not the driver version.
    if ("Environment".equalsIgnoreCase(field))
      return System.getProperty("java.version");
    if ("DataSyncVersion".equalsIgnoreCase(field))
      return "Standard";
    if ("DataSyncCategory".equalsIgnoreCase(field))
      return "Source";
    if ("AppCfg".equalsIgnoreCase(field))
      return "OAUTH_WEB";
    // Goes through getDefaultLocation, which returns the same path as the default of the Location
    // descriptor.
    if ("DefaultLocation".equalsIgnoreCase(field))
      return getDefaultLocation();
    if ("EnterpriseHubVersion".equalsIgnoreCase(field))
      return "Standard";
    if ("RealDB".equalsIgnoreCase(field))
      return "false";
    if ("MarketingCategory".equalsIgnoreCase(field))
      return "social";
    // The only branch that catches errors: any exception from getSerialNumber becomes a null
    // result.
    if ("SNO".equalsIgnoreCase(field)) {
      try {
        // Passes null for all three array arguments.
        return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null); } catch (Exception e) {
        return null;
      }
    }
    // Reached for any unknown or null field name, so callers must handle null.
    return null;
  }
  /**
   * Returns null for every index; the argument is not read.
   */
  public static String getInfoByIndex(int index) {
    return null;
  }
  
  /**
   * Returns whatever LicenseManager.getTelemetryInstance gives, with no caching or checks here.
   */
  public static Telemetry getTelemetry() {
    return LicenseManager.getTelemetryInstance();
  }
  
  /**
   * Returns a fixed string whose %APPDATA% token is not expanded in this code.
   */
  private static String getDefaultLocation() {
    return "%APPDATA%\\Vendor\\Facebook Data Provider\\Schema";
  }
}
