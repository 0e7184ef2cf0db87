/*
 * Holds every setting an OAuth exchange needs: endpoints, client credentials, tokens, signing
 * choices, JWT options, and firewall and proxy details. The two static factories fill a new
 * instance, one from ConnectionSettings and one from a ResultRow, by reading keyed values and
 * passing each through its setter. Most string setters turn null into a default, so those getters
 * never return null. The parse methods turn text names into the int codes used by signMethod,
 * encryptionType and jwtCertStoreType. The Hashtable getters return the stored tables themselves,
 * so a caller's puts change this configuration directly.
 */
package RenvaVio;

import java.util.Hashtable;

public class OAuthConfig 
{
  /**
   * Codes 0 to 3 for signMethod; parseSignMethod maps the text names HMAC-SHA1, RSA-SHA1,
   * PLAINTEXT and HMAC-SHA256 onto them.
   */
  public static final int HMAC_SHA1 = 0;

  public static final int RSA_SHA1 = 1;

  public static final int PLAINTEXT = 2;

  public static final int HMAC_SHA256 = 3;

  /**
   * Codes for encryptionType. They reuse the values 0 and 1 that the sign method codes also use,
   * so a sign method code must never be stored in encryptionType, or the reverse.
   */
  public static final int PLAIN_ENCRYPTION = 0;

  public static final int SHA256_ENCRYPTION = 1;
  
  public static final String EMPTY_STRING = "";
  
  /**
   * The value setJwtSignatureAlgorithm stores when it is given RSA_SHA256_NAME, in any letter
   * case.
   */
  public static final String JWT_RS256 = "RS256";
  
  public static final String RSA_SHA256_NAME = "RSA-SHA256";
  
  /**
   * Starting value of webServerTimeout, and the fallback both factories use when
   * "webservertimeout" can't be parsed.
   */
  public static final int DEFAULT_TIMEOUT_SECONDS = 120;
  
  /**
   * The URL used to get the access token after authorization.
   */
  private String accessTokenUrl = "";

  /**
   * The URL used to get the request token.
   */
  private String requestTokenUrl = "";

  /**
   * The URL used to initiate authorization.
   */
  private String authorizeUrl = "";

  /**
   * The OAuth verifier.
   */
  private String verifier = "";

  /**
   * The name of the OAuth verifier parameter.
   */
  private String verifierParam = "";

  /**
   * The OAuth version.
   */
  private String version = "1.0";

  /**
   * The user name.
   */
  private String user = "";

  /**
   * The password.
   */
  private String password = "";

  /**
   * The scope of the web page used for authorization.
   */
  private String scope = "";

  /**
   * The client id (consumer key) given by the OAuth provider.
   */
  private String clientId = "";

  /**
   * The client secret (consumer secret) given by the OAuth provider.
   */
  private String clientSecret = "";

  /**
   * The callback URL used in authorization.
   */
  private String callbackUrl = "";

  /**
   * The token returned by the OAuth provider after the user grants
   * authorization.
   */
  private String token = "";

  /**
   * The token secret returned by the OAuth provider after the user grants
   * authorization.
   */
  private String tokenSecret = "";

  /**
   * Filled from "oauth_use_jwt" by both factories, which fall back to false.
   */
  private boolean useJwt = false;
  
  private boolean useJwtCertStore = false;
  
  /**
   * Starts true, and neither factory reads a value for it, so only setFollowRedirects changes it.
   */
  private boolean followRedirects = true;
  
  /**
   * Filled from "iscdataapp" by both factories, with false as the fallback.
   */
  private boolean cdataApp = false;
  
  /**
   * The Issuer JWT URL parameter.
   */
  private String jwtIssuer = "";
  
  /**
   * The Subject JWT URL parameter.
   */
  private String jwtSubject = "";
  
  /**
   * The Audience JWT URL parameter.
   */
  private String jwtAudience = "";
  
  /**
   * The Scope JWT URL parameter.
   */
  private String jwtScope = "";
  
  /**
   * An int code. parseJwtCertStoreType gets it from a name, and fromRequest also accepts a plain
   * number.
   */
  private int jwtCertStoreType = 0;
  
  private String jwtCertStore = "";
  
  private String jwtCertStorePassword = "";

  private String jwtCertSubject = "";
  
  /**
   * Always stored upper-cased by its setter, with RSA-SHA256 rewritten to RS256.
   */
  private String jwtSignatureAlgorithm = "";
  
  /**
   * Both factories fall back to this same 3600 when "jwt_validity_time" can't be parsed.
   */
  private int jwtValidityTime = 3600;

  /**
   * How requests are signed.
   */
  private int signMethod = HMAC_SHA1;

  /**
   * How the response should be formatted.
   */
  private String responseFormat = "";

  /**
   * The type of encryption used for the password.
   */
  private int encryptionType = SHA256_ENCRYPTION;

  /**
   * If true, the auth header is used to authorize the OAuth call.
   */
  private boolean useHeaderAuth = false;

  /**
   * May be used to set a grant type for authorization.
   */
  private String grantType = "";

  /**
   * Sets the POST data that will be sent when making request.
   */
  private String postData = "";

  /**
   * Replaced with the "param:*" inputs by both factories. A non-empty "state" value is then added
   * to the new table.
   */
  private Hashtable additionalParams = new Hashtable();

  /**
   * Neither factory fills this table, so it stays empty until setOtherParams is called or a caller
   * puts into the table that the getter returns.
   */
  private Hashtable otherParams = new Hashtable();
  
  private Hashtable requestHeaders = new Hashtable();
  
  /**
   * Only fromRequest fills this, by pairing claim names with values by index.
   */
  private Hashtable jwtExtraClaimParams = new Hashtable();

  /**
   * Only fromRequest fills this, by pairing header names with values by index.
   */
  private Hashtable jwtExtraHeaderParams = new Hashtable();
  
  private Hashtable extraParams = new Hashtable();
  
  private String redirectUri = "";
  
  /**
   * Null until setKeyBytes is called. Unlike the string fields, it has no default.
   */
  private byte[] keyBytes;
  
  /**
   * The message displayed upon successful authorization.
   */
  private String successMessage = "OAuth Authorization Successful!";

  /**
   * The message displayed upon failed authorization.
   */
  private String failureMessage = "OAuth Authorization Failed!";

  /**
   * Other options that will alter the authorize call.
   */
  private String otherOptions = "";

  /**
   * Contains the refresh token.
   */
  private String refreshToken = "";

  /**
   * Contains the response code that resulted upon auth being called.
   */
  private int responseCode = -1;

  /**
   * Log file name (where logs are stored).
   */
  private String logFile = "";

  /**
   * The verbosity level for the logger.
   */
  private String verbosity = "";

  /**
   * Set only by fromConfig. An instance built by fromRequest keeps null here.
   */
  private ConnectionSettings settings;

  /**
   * This field and the three after it start as null, and their setters store null as given.
   */
  private String jwtSigningKey;
  
  private String jwtCertPath;
  
  private String jwtPrivateKey;
  
  private String jwtKeyAlias;
  
  /**
   * The command used to start the web browser used to authorize.
   */
  private String launchBrowserCmd = "";

  /**
   * If true, the HTTP request to the Callback Url will not be written to the
   * logfile.
   */
  private boolean hideRequestFromLogFile = false;

  /**
   * The value of the "state" parameter.
   */
  private String state = "";

  /**
   * The value of the "user-agent" header that will be sent when making
   * requests.
   */
  private String userAgent = "";

  /**
   * The value of the "referer" header that will be sent when making requests.
   */
  private String referer = "";

  /**
   * Neither factory sets this field. Both put the "state" value into additionalParams instead, so
   * this getter returns "" on a factory-built instance unless setState is called.
   */
  public String getState() 
  {
    return state;
  }

  public void setState(String state) 
  {
    this.state = state;
  }

  public String getAccessTokenUrl() 
  {
    return accessTokenUrl;
  }

  /**
   * Like most string setters here, this one turns null into "", so the getter returns null only if
   * the field was never set through a path that allows null.
   */
  public void setAccessTokenUrl(String accessTokenUrl) 
  {
    if (accessTokenUrl == null) 
    {
      accessTokenUrl = "";
    }

    this.accessTokenUrl = accessTokenUrl;
  }

  public String getRequestTokenUrl() 
  {
    return requestTokenUrl;
  }

  public void setRequestTokenUrl(String requestTokenUrl) 
  {
    if (requestTokenUrl == null) 
    {
      requestTokenUrl = "";
    }
    this.requestTokenUrl = requestTokenUrl;
  }

  public String getAuthorizeUrl() 
  {
    return authorizeUrl;
  }

  public void setAuthorizeUrl(String authorizeUrl) 
  {
    if (authorizeUrl == null) 
    {
      authorizeUrl = "";
    }
    this.authorizeUrl = authorizeUrl;
  }

  public String getVerifier() 
  {
    return verifier;
  }

  public void setVerifier(String verifier) 
  {
    if (verifier == null) 
    {
      verifier = "";
    }
    this.verifier = verifier;
  }

  /**
   * An explicitly set name wins. Otherwise the name depends on version: "1.0" gives
   * "oauth_verifier", and any other value, such as "2.0" or "", gives "code". setVerifierParam
   * must not be given null, because this method calls equals on the stored value.
   */
  public String getVerifierParam() 
  {
    if (!verifierParam.equals("")) 
    {
      return verifierParam;
    }
    if (version.equals("1.0")) 
    {
      return "oauth_verifier";
    }
    
    return "code";
  }

  public void setVerifierParam(String verifierParam) 
  {
    this.verifierParam = verifierParam;
  }

  public String getVersion() 
  {
    return version;
  }

  /**
   * A null version becomes "1.0", which makes getVerifierParam default to oauth_verifier. An empty
   * string is kept as it is, so getVerifierParam then falls back to "code".
   */
  public void setVersion(String version) 
  {
    if (version == null) 
    {
      version = "1.0";
    }
    this.version = version;
  }

  public void setUser(String user) 
  {
    if (user == null) 
    {
      user = "";
    }
    this.user = user;
  }

  public String getUser() 
  {
    return user;
  }

  public void setPassword(String password) 
  {
    if (password == null) {
      password = "";
    }
    this.password = password;
  }

  public String getPassword() 
  {
    return password;
  }

  public void setScope(String scope) 
  {
    if (scope == null) 
    {
      scope = "";
    }
    this.scope = scope;
  }

  public String getScope() 
  {
    return scope;
  }

  public String getClientId() 
  {
    return clientId;
  }

  public void setClientId(String clientId) 
  {
    if (clientId == null) 
    {
      clientId = "";
    }
    this.clientId = clientId;
  }

  public String getClientSecret() 
  {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) 
  {
    if (clientSecret == null) 
    {
      clientSecret = "";
    }
    this.clientSecret = clientSecret;
  }

  public String getLaunchBrowserCmd() 
  {
    return launchBrowserCmd;
  }

  public void setLaunchBrowserCmd(String launchBrowserCmd) 
  {
    if (launchBrowserCmd == null) 
    {
      launchBrowserCmd = "";
    }
    this.launchBrowserCmd = launchBrowserCmd;
  }

  public String getCallbackUrl() 
  {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl) 
  {
    if (callbackUrl == null) 
    {
      callbackUrl = "";
    }
    this.callbackUrl = callbackUrl;
  }

  public String getToken() 
  {
    return token;
  }

  public void setToken(String token) 
  {
    if (token == null) 
    {
      token = "";
    }
    this.token = token;
  }

  public String getTokenSecret() 
  {
    return tokenSecret;
  }

  public void setTokenSecret(String tokenSecret) 
  {
    if (tokenSecret == null) 
    {
      tokenSecret = "";
    }
    this.tokenSecret = tokenSecret;
  }

  public int getSignMethod() 
  {
    return signMethod;
  }

  /**
   * Stores any int without checking it, so a value outside 0 to 3 is kept unchanged.
   */
  public void setSignMethod(int value) 
  {
    this.signMethod = value;
  }
  
  /**
   * Matching ignores letter case, so "hmac-sha256" sets HMAC_SHA256 (3). A null or empty value, or
   * any name not listed, returns without a change, leaving the previous code, which starts as
   * HMAC_SHA1.
   */
  public void parseSignMethod(String value)
  {
    if (value == null) 
    {
      value = "";
    }
    
    if (PlatformUtils.isNullOrEmpty(value)) 
    {
      return;
    }
    
    String subject = value.toUpperCase();
    
    if (subject.equals("HMAC-SHA1")) 
    {
      this.signMethod = OAuthConfig.HMAC_SHA1;
    } 
    else if (subject.equals("HMAC-SHA256")) 
    {
      this.signMethod = OAuthConfig.HMAC_SHA256;
    } 
    else if (subject.equals("RSA-SHA1")) 
    {
      this.signMethod = OAuthConfig.RSA_SHA1;
    } 
    else if (subject.equals("PLAINTEXT")) 
    {
      this.signMethod = OAuthConfig.PLAINTEXT;
    }
  }

  public boolean getUseHeaderAuth() 
  {
    return useHeaderAuth;
  }

  public void setUseHeaderAuth(boolean useHeaderAuth) 
  {
    this.useHeaderAuth = useHeaderAuth;
  }

  public String getResponseFormat() 
  {
    return responseFormat;
  }

  public void setResponseFormat(String responseFormat) 
  {
    this.responseFormat = responseFormat;
  }

  public int getEncryptionType() 
  {
    return encryptionType;
  }

  public void setEncryptionType(int value) 
  {
    this.encryptionType = value;
  }

  /**
   * Matching ignores letter case: "sha256" sets SHA256_ENCRYPTION (1) and "Plain" sets
   * PLAIN_ENCRYPTION (0). Null, empty or unknown text leaves the current value, which starts as
   * SHA256_ENCRYPTION.
   */
  public void parseEncryptionType(String value)
  {
    if (value == null) 
    {
      value = "";
    }
    
    if (PlatformUtils.isNullOrEmpty(value)) 
    {
      return;
    }
    
    String subject = value.toUpperCase();

    if (subject.equals("SHA256")) 
    {
      this.encryptionType = OAuthConfig.SHA256_ENCRYPTION;
    } 
    else if (subject.equals("PLAIN")) 
    {
      this.encryptionType = OAuthConfig.PLAIN_ENCRYPTION;
    }
  }
  
  public String getGrantType() 
  {
    return grantType;
  }

  public void setGrantType(String grantType) 
  {
    if (grantType == null) 
    {
      grantType = "";
    }
    this.grantType = grantType;
  }

  public String getPostData() 
  {
    return postData;
  }

  public void setPostData(String postData) 
  {
    if (postData == null) 
    {
      postData = "";
    }
    this.postData = postData;
  }

  public String getUserAgent() 
  {
    return userAgent;
  }

  public void setUserAgent(String userAgent) 
  {
    if (userAgent == null) 
    {
      userAgent = "";
    }
    this.userAgent = userAgent;
  }

  public String getReferer() 
  {
    return referer;
  }

  public void setReferer(String referer) 
  {
    if (referer == null) 
    {
      referer = "";
    }
    this.referer = referer;
  }

  public Hashtable getAdditionalParams() 
  {
    return additionalParams;
  }

  /**
   * A null table is replaced by a new empty one. Any other table is stored as the same object, so
   * later changes to the caller's table show up here too.
   */
  public void setAdditionalParams(Hashtable additionalParams) 
  {
    if (additionalParams == null) 
    {
      additionalParams = new Hashtable();
    }
    this.additionalParams = additionalParams;
  }

  public void setOtherParams(Hashtable otherParams) 
  {
    if (otherParams == null) 
    {
      otherParams = new Hashtable();
    }
    this.otherParams = otherParams;
  }

  public Hashtable getOtherParams() 
  {
    return otherParams;
  }
  
  public Hashtable getRequestHeaders() 
  {
    return requestHeaders;
  }
  
  public void setRequestHeaders(Hashtable requestHeaders) 
  {
    if (requestHeaders == null) 
    {
      requestHeaders = new Hashtable();
    }
    this.requestHeaders = requestHeaders;
  }

  /**
   * Neither factory sets this field or verifyCertificates, so they keep their starting values of
   * false and true unless their setters are called.
   */
  private boolean sendRawParams = false;
  
  private boolean verifyCertificates = true;
  
  /**
   * The default name of the assertion parameter. fromRequest replaces it only with a non-empty
   * "jwt_assertion_name".
   */
  private String jwtAssertionName = "assertion";
  
    // Sets the name of the assertion param in jwt
  public void setJwtAssertionName(String s) 
  {
    // This setter has no null guard. A null given here is stored and returned by the getter.
    jwtAssertionName = s;
  }
  
  public String getJwtAssertionName() 
  {
    return jwtAssertionName;
  }
  
  public void setSendRawParams(boolean b) 
  {
    sendRawParams = b;
  }
  
  public boolean getSendRawParams() 
  {
    return sendRawParams;
  }
  
  public void setVerifyCertificates(boolean b) 
  {
    verifyCertificates = b;
  }
  
  public boolean getVerifyCertificates() 
  {
    return verifyCertificates;
  }
  
  public Hashtable getExtraParams() 
  {
    return extraParams;
  }
  
  public void setExtraParams(Hashtable extraParams) 
  {
    if (extraParams == null) 
    {
      extraParams = new Hashtable();
    }
    this.extraParams = extraParams;
  }
  
  public String getRedirectUri() 
  {
    return redirectUri;
  }
  
  public void setRedirectUri(String redirectUri) 
  {
    if (redirectUri == null) 
    {
      redirectUri = "";
    }
    this.redirectUri = redirectUri;
  }
  
  public boolean getUseJwt() 
  {
    return useJwt;
  }
  
  public void setUseJwt(boolean useJwt) 
  {
    this.useJwt = useJwt;
  }
  
  public String getJwtIssuer() 
  {
    return jwtIssuer;
  }
  
  public void setJwtIssuer(String issuer) 
  {
    if (issuer == null) 
    {
      issuer = "";
    }
    
    this.jwtIssuer = issuer;
  }
  
  public String getJwtSubject() 
  {
    return jwtSubject;
  }
  
  public void setJwtSubject(String subject) 
  {
    if (subject == null) 
    {
      subject = "";
    }
    
    this.jwtSubject = subject;
  }
  
  public Hashtable getJwtExtraClaimParams() 
  {
    return jwtExtraClaimParams;
  }

  public void setJwtExtraClaimParams(Hashtable newValue) 
  {
    if (newValue == null) 
    {
      newValue = new Hashtable();
    }
    this.jwtExtraClaimParams = newValue;
  }

  public Hashtable getJwtExtraHeaderParams() 
  {
    return jwtExtraHeaderParams;
  }

  public void setJwtExtraHeaderParams(Hashtable newValue) 
  {
    if (newValue == null) 
    {
      newValue = new Hashtable();
    }
    
    this.jwtExtraHeaderParams = newValue;
  }
  
  public boolean getUseJwtCertStore() 
  {
    return useJwtCertStore;
  }
  
  public void setUseJwtCertStore(boolean useJwtCertStore) 
  {
    this.useJwtCertStore = useJwtCertStore;
  }

  public String getJwtAudience() 
  {
    return jwtAudience;
  }
  
  public void setJwtAudience(String audience) 
  {
    if (audience == null) 
    {
      audience = "";
    }
    
    this.jwtAudience = audience;
  }
  
  public String getJwtScope() 
  {
    return jwtScope;
  }
  
  public void setJwtScope(String scope) 
  {
    if (scope == null) 
    {
      scope = "";
    }
    
    this.jwtScope = scope;
  }
  
  public String getJwtSignatureAlgorithm() 
  {
    return jwtSignatureAlgorithm;
  }
  
  /**
   * The name is upper-cased before it is compared and stored: "rsa-sha256" becomes "RS256",
   * "hs256" becomes "HS256", and null becomes "".
   */
  public void setJwtSignatureAlgorithm(String jwtSignatureAlgorithm) 
  {
    if (jwtSignatureAlgorithm == null) 
    {
      jwtSignatureAlgorithm = "";
    }
    
    String algorithm = jwtSignatureAlgorithm.toUpperCase();
    
    if (algorithm.equals(RSA_SHA256_NAME)) 
    {
      this.jwtSignatureAlgorithm = JWT_RS256;
    }
    else 
    {
      this.jwtSignatureAlgorithm = algorithm;
    }
  }
  
  public int getJwtValidityTime() 
  {
    return jwtValidityTime;
  }

  /**
   * Any int is accepted, including zero or a negative number. Both factories pass 3600 when the
   * input can't be parsed.
   */
  public void setJwtValidityTime(int lifetime) 
  {
    this.jwtValidityTime = lifetime;
  }
  
  public String getJwtCertStore() 
  {
    return jwtCertStore;
  }
  
  public void setJwtCertStore(String store) 
  {
    if (store == null) 
    {
      store = "";
    }
    
    this.jwtCertStore = store;
  }
  
  public int getJwtCertStoreType()
  {
    return jwtCertStoreType;
  }

  public void setJwtCertStoreType(int jwtCertStoreType) 
  {
    this.jwtCertStoreType = jwtCertStoreType;
  }

  // A null value leaves the current cert store type unchanged.
  public void parseJwtCertStoreType(String value) throws ActionException 
  {
    // The lookup runs before the null test, so it is also called with null; in that case its
    // result is thrown away.
    int newValue = PlatformUtils.parseCertStoreType(value);
    
    if (value == null) return;
    
    // -1 is the lookup's marker for a name it doesn't know. An ActionException then carries the
    // raw value, and the current type is left unchanged.
    if (newValue == -1) 
    {
      throw ErrorFactory.formatError("OAuthContextException", "The OAuthJWTCertType value '" + value + "' is invalid.");
    }
    else 
    {
      setJwtCertStoreType(newValue);
    }
  }

  public String getJwtCertStorePassword() 
  {
    return jwtCertStorePassword;
  }
  
  public void setJwtCertStorePassword(String password) 
  {
    if (password == null) 
    {
      password = "";
    }
    
    this.jwtCertStorePassword = password;
  }
  
  public String getJwtCertSubject() 
  {
    return jwtCertSubject;
  }
  
  public void setJwtCertSubject(String subject) 
  {
    if (subject == null) 
    {
      subject = "";
    }
    
    this.jwtCertSubject = subject;
  }
  
  public String getSuccessMessage() 
  {
    return successMessage;
  }

  /**
   * Unlike the URL and credential setters, this setter and the plain ones after it store null as
   * given, so their getters can return null.
   */
  public void setSuccessMessage(String successMessage) 
  {
    this.successMessage = successMessage;
  }

  public String getFailureMessage() 
  {
    return failureMessage;
  }

  public void setFailureMessage(String failureMessage) 
  {
    this.failureMessage = failureMessage;
  }

  public String getOtherOptions() 
  {
    return otherOptions;
  }

  public void setOtherOptions(String otherOptions) 
  {
    this.otherOptions = otherOptions;
  }

  public String getRefreshToken() 
  {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) 
  {
    this.refreshToken = refreshToken;
  }

  /**
   * Starts at -1 and changes only through setResponseCode. Neither factory sets it.
   */
  public int getResponseCode() 
  {
    return responseCode;
  }

  public void setResponseCode(int responseCode) 
  {
    this.responseCode = responseCode;
  }

  public String getLogFile() 
  {
    return logFile;
  }

  public void setLogFile(String logFile) 
  {
    this.logFile = logFile;
  }

  public String getVerbosity() 
  {
    return verbosity;
  }

  public void setVerbosity(String verbosity) 
  {
    this.verbosity = verbosity;
  }

  /**
   * The primitive field is boxed on return.
   */
  public Boolean getHideRequestFromLogFile() 
  {
    return hideRequestFromLogFile;
  }

  /**
   * Passing null throws NullPointerException, because the Boolean is unboxed into a primitive
   * boolean field.
   */
  public void setHideRequestFromLogFile(Boolean hideRequestFromLogFile) 
  {
    this.hideRequestFromLogFile = hideRequestFromLogFile;
  }

  /**
   * Neither factory sets the handler or the transport, so both stay null until their setters are
   * called.
   */
  private OAuthHandler handler;
  private HttpTransport transport;
  
  public void setHandler(OAuthHandler handler) 
  {
    this.handler = handler;
  }

  public OAuthHandler getHandler() 
  {
    return this.handler;
  }
  
  /**
   * Starts at DEFAULT_TIMEOUT_SECONDS (120). The setter accepts any int.
   */
  private int webServerTimeout = DEFAULT_TIMEOUT_SECONDS;

  public int getWebServerTimeout() 
  {
    return webServerTimeout;
  }

  public void setWebServerTimeout(int webServerTimeout) 
  {
    this.webServerTimeout = webServerTimeout;
  }

  private String sslCert = "";

  public String getSslCert() 
  {
    return sslCert;
  }

  public void setSslCert(String sslCert) 
  {
    this.sslCert = sslCert;
  }

  private String firewallServer = "";

  public String getFirewallServer() 
  {
    return firewallServer;
  }

  public void setFirewallServer(String firewallServer) 
  {
    this.firewallServer = firewallServer;
  }

  private String firewallType = "";
  
  public String getFirewallType() 
  {
    return firewallType;
  }

  public void setFirewallType(String firewallType) 
  {
    this.firewallType = firewallType;
  }

  private String firewallUser = "";

  public String getFirewallUser() 
  {
    return firewallUser;
  }

  public void setFirewallUser(String firewallUser) 
  {
    this.firewallUser = firewallUser;
  }

  private String firewallPassword = "";
  
  public String getFirewallPassword() 
  {
    return firewallPassword;
  }

  public void setFirewallPassword(String firewallPassword) 
  {
    this.firewallPassword = firewallPassword;
  }

  /**
   * Kept as text, like proxyPort. Nothing here checks that the value is numeric.
   */
  private String firewallPort = "";
  
  public String getFirewallPort() 
  {
    return firewallPort;
  }

  public void setFirewallPort(String firewallPort) 
  {
    this.firewallPort = firewallPort;
  }

  private String proxyAuto = "";

  public String getProxyAuto() 
  {
    return proxyAuto;
  }

  public void setProxyAuto(String proxyAuto) 
  {
    this.proxyAuto = proxyAuto;
  }

  private String proxyAuthScheme = "";
  
  public String getProxyAuthScheme() 
  {
    return proxyAuthScheme;
  }

  public void setProxyAuthScheme(String proxyAuthScheme) 
  {
    this.proxyAuthScheme = proxyAuthScheme;
  }

  private String proxySslType = "";

  public String getProxySslType() 
  {
    return proxySslType;
  }

  public void setProxySslType(String proxySslType) 
  {
    this.proxySslType = proxySslType;
  }

  private String proxyServer = "";

  public String getProxyServer() 
  {
    return proxyServer;
  }

  public void setProxyServer(String proxyServer) 
  {
    this.proxyServer = proxyServer;
  }

  private String proxyUser = "";

  public String getProxyUser() 
  {
    return proxyUser;
  }

  public void setProxyUser(String proxyUser) 
  {
    this.proxyUser = proxyUser;
  }

  private String proxyPassword = "";
  
  public String getProxyPassword() 
  {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword) 
  {
    this.proxyPassword = proxyPassword;
  }

  private String proxyPort = "";
  
  public String getProxyPort() 
  {
    return proxyPort;
  }

  public void setProxyPort(String proxyPort) 
  {
    this.proxyPort = proxyPort;
  }
  
  private String recordToFile = "";
  
  public String getRecordToFile() 
  {
    return recordToFile;
  }

  public void setRecordToFile(String recordToFile) 
  {
    this.recordToFile = recordToFile;
  }
  
  /**
   * Reads each key through cfg.getValue and passes it to the matching setter, so nulls get the
   * setters' defaults. An unknown "jwt_cert_store_type" name makes parseJwtCertStoreType throw
   * ActionException, and no instance is returned. This is the only factory that keeps its source
   * in settings.
   */
  public static OAuthConfig fromConfig(ConnectionSettings cfg) throws ActionException {
    OAuthConfig out = new OAuthConfig();
    out.setAccessTokenUrl(cfg.getValue("access_token_url"));
    out.setVerifier(cfg.getValue("verifier"));
    out.setVersion(cfg.getValue("version"));
    out.setUser(cfg.getValue("user"));
    out.setPassword(cfg.getValue("password"));
    out.setScope(cfg.getValue("scope"));
    out.setClientId(cfg.getValue("client_id"));
    out.setClientSecret(cfg.getValue("client_secret"));
    out.setLaunchBrowserCmd(cfg.getValue("launch_browser_cmd"));
    out.setCallbackUrl(cfg.getValue("callback_url"));
    out.setToken(cfg.getValue("token"));
    out.setTokenSecret(cfg.getValue("token_secret"));
    out.parseSignMethod(cfg.getValue("sign_method"));
    out.setGrantType(cfg.getValue("grant_type"));
    out.setPostData(cfg.getValue("post_data"));
    // The "param:*" inputs are gathered from cfg.getInputs() into the new additionalParams table.
    out.setAdditionalParams(PlatformUtils.getMatchingParams(cfg.getInputs(), "param:*"));
    // This has to come after setAdditionalParams; otherwise that call would replace the table and
    // drop "state".
    if (!PlatformUtils.isNullOrEmpty(cfg.getValue("state"))) out.getAdditionalParams().put("state", cfg.getValue("state"));
    out.setAuthorizeUrl(cfg.getValue("authorize_url"));
    out.setRequestTokenUrl(cfg.getValue("request_token_url"));
    out.setOtherOptions(cfg.getValue("other_options"));
    out.setRefreshToken(cfg.getValue("refresh_token"));
    out.setLogFile(cfg.getValue("logfile"));
    out.setVerbosity(cfg.getValue("verbosity"));
    out.setHideRequestFromLogFile(PlatformUtils.toBoolean(cfg.getValue("hiderequestfromlogfile"), false));
    out.setUseJwt(PlatformUtils.toBoolean(cfg.getValue("oauth_use_jwt"), false));
    out.setJwtIssuer(cfg.getValue("jwt_issuer"));
    out.setJwtSubject(cfg.getValue("jwt_subject"));
    out.setJwtAudience(cfg.getValue("jwt_audience"));
    out.setJwtScope(cfg.getValue("jwt_scope"));
    out.setJwtSignatureAlgorithm(cfg.getValue("jwt_signature_algorithm"));
    // This factory has no numeric branch, unlike fromRequest. The raw value goes straight to the
    // name lookup, and null leaves the type at 0.
    out.parseJwtCertStoreType(cfg.getValue("jwt_cert_store_type"));
    out.setJwtCertStore(cfg.getValue("jwt_cert_store"));
    out.setUseJwtCertStore(PlatformUtils.toBoolean(cfg.getValue("oauth_use_jwt_cert_store"), false));
    out.setJwtCertStorePassword(cfg.getValue("jwt_cert_store_password"));
    out.setJwtCertSubject(cfg.getValue("jwt_cert_subject"));
    // 3600 is the fallback when "jwt_validity_time" is missing or not a number.
    out.setJwtValidityTime(PlatformUtils.parseInt(cfg.getValue("jwt_validity_time"), 3600));
    out.setWebServerTimeout(PlatformUtils.parseInt(cfg.getValue("webservertimeout"), DEFAULT_TIMEOUT_SECONDS));
    out.setSslCert(cfg.getValue("SSLCert"));    
    out.setFirewallServer(cfg.getValue("firewall_server"));
    out.setFirewallType(cfg.getValue("firewall_type"));
    out.setFirewallUser(cfg.getValue("firewall_user"));
    out.setFirewallPassword(cfg.getValue("firewall_password"));
    out.setFirewallPort(cfg.getValue("firewall_port"));
    out.setProxyAuto(cfg.getValue("proxy_auto"));
    out.setProxyAuthScheme(cfg.getValue("proxy_authscheme"));
    out.setProxySslType(cfg.getValue("proxy_ssltype"));
    out.setProxyServer(cfg.getValue("proxy_server"));
    out.setProxyUser(cfg.getValue("proxy_user"));
    out.setProxyPassword(cfg.getValue("proxy_password"));
    out.setProxyPort(cfg.getValue("proxy_port"));
    out.setRecordToFile(cfg.getValue("recordtofile"));
    out.setCdataApp(PlatformUtils.toBoolean(cfg.getValue("iscdataapp"),false));
    // Kept so that getSettings can return the source this instance came from.
    out.setSettings(cfg);
    
    return out;
  }

  /**
   * Reads the same keys as fromConfig, and also reads the assertion name, the JWT extra header and
   * claim pairs, and a cert store type given as a number. It never calls setSettings, so
   * getSettings returns null on the result.
   */
  public static OAuthConfig fromRequest(ResultRow req) throws ActionException {
    OAuthConfig out = new OAuthConfig();
    out.setAccessTokenUrl(req.getValue("access_token_url"));
    out.setVerifier(req.getValue("verifier"));
    out.setVersion(req.getValue("version"));
    out.setUser(req.getValue("user"));
    out.setPassword(req.getValue("password"));
    out.setScope(req.getValue("scope"));
    out.setClientId(req.getValue("client_id"));
    out.setClientSecret(req.getValue("client_secret"));
    out.setLaunchBrowserCmd(req.getValue("launch_browser_cmd"));
    out.setCallbackUrl(req.getValue("callback_url"));
    out.setToken(req.getValue("token"));
    out.setTokenSecret(req.getValue("token_secret"));
    out.parseSignMethod(req.getValue("sign_method"));
    out.setGrantType(req.getValue("grant_type"));
    out.setPostData(req.getValue("post_data"));
    out.setAdditionalParams(PlatformUtils.getMatchingParams(req, "param:*"));
    // Added after setAdditionalParams replaces the table, for the same reason as in fromConfig.
    if (!PlatformUtils.isNullOrEmpty(req.getValue("state"))) out.getAdditionalParams().put("state", req.getValue("state"));
    out.setAuthorizeUrl(req.getValue("authorize_url"));
    out.setRequestTokenUrl(req.getValue("request_token_url"));
    out.setOtherOptions(req.getValue("other_options"));
    out.setRefreshToken(req.getValue("refresh_token"));
    out.setLogFile(req.getValue("logfile"));
    out.setVerbosity(req.getValue("verbosity"));
    out.setHideRequestFromLogFile(PlatformUtils.toBoolean(req.getValue("hiderequestfromlogfile"), false));
    out.setUseJwt(PlatformUtils.toBoolean(req.getValue("oauth_use_jwt"), false));
    out.setJwtIssuer(req.getValue("jwt_issuer"));
    out.setJwtSubject(req.getValue("jwt_subject"));
    out.setJwtAudience(req.getValue("jwt_audience"));
    out.setJwtScope(req.getValue("jwt_scope"));
    out.setJwtSignatureAlgorithm(req.getValue("jwt_signature_algorithm"));
    // An empty or missing value keeps the default name "assertion".
    if (!PlatformUtils.isNullOrEmpty(req.getValue("jwt_assertion_name"))) out.setJwtAssertionName(req.getValue("jwt_assertion_name"));
    
    Hashtable extraHeaderParams = new Hashtable();
    // The i-th name in "jwt_extraHeaderParams" is paired with the i-th value in
    // "jwt_extraHeaderParamsValue", and the count is taken from the names. Names "kid" and "typ"
    // with values "a" and "b" give {kid=a, typ=b}. A repeated name keeps its last value.
    // Hashtable.put throws NullPointerException on a null name or value, so each index needs both.
    for(int i = 0; i < req.getCount("jwt_extraHeaderParams"); i++) {
      extraHeaderParams.put(req.getValueAt("jwt_extraHeaderParams", i), req.getValueAt("jwt_extraHeaderParamsValue", i));
    }
    out.setJwtExtraHeaderParams(extraHeaderParams);
    
    Hashtable extraClaimsParams = new Hashtable();
    // Claims are paired by index in the same way: the count comes from "jwt_extraClaimParams", a
    // repeated name keeps its last value, and each index needs both a name and a value.
    for(int i = 0; i < req.getCount("jwt_extraClaimParams"); i++) {
      extraClaimsParams.put(req.getValueAt("jwt_extraClaimParams", i), req.getValueAt("jwt_extraClaimParamsValue", i));
    }
    out.setJwtExtraClaimParams(extraClaimsParams);
    
    // the cert store type may be given as a number or as a name
    String certStoreType = PlatformUtils.defaultIfEmpty(req.getValue("jwt_cert_store_type"), "0");  
    // An empty or missing value has become "0", so it takes the numeric path and stores 0. A
    // number such as "7" is stored without a range check. A name goes through
    // parseJwtCertStoreType, which throws if the name is unknown.
    if (PlatformUtils.isNumeric(certStoreType)) 
    {
      out.setJwtCertStoreType(PlatformUtils.parseInt(certStoreType,0));
    }
    else 
    {
      out.parseJwtCertStoreType(certStoreType);
    }
    out.setJwtCertStore(req.getValue("jwt_cert_store"));
    out.setUseJwtCertStore(PlatformUtils.toBoolean(req.getValue("oauth_use_jwt_cert_store"), false));
    out.setJwtCertStorePassword(req.getValue("jwt_cert_store_password"));
    out.setJwtCertSubject(req.getValue("jwt_cert_subject"));
    // The fallbacks 3600 and DEFAULT_TIMEOUT_SECONDS match those used in fromConfig.
    out.setJwtValidityTime(PlatformUtils.parseInt(req.getValue("jwt_validity_time"), 3600));
    out.setWebServerTimeout(PlatformUtils.parseInt(req.getValue("webservertimeout"), DEFAULT_TIMEOUT_SECONDS));
    out.setSslCert(req.getValue("SSLCert"));    
    out.setFirewallServer(req.getValue("firewall_server"));
    out.setFirewallType(req.getValue("firewall_type"));
    out.setFirewallUser(req.getValue("firewall_user"));
    out.setFirewallPassword(req.getValue("firewall_password"));
    out.setFirewallPort(req.getValue("firewall_port"));
    out.setProxyAuto(req.getValue("proxy_auto"));
    out.setProxyAuthScheme(req.getValue("proxy_authscheme"));
    out.setProxySslType(req.getValue("proxy_ssltype"));
    out.setProxyServer(req.getValue("proxy_server"));
    out.setProxyUser(req.getValue("proxy_user"));
    out.setProxyPassword(req.getValue("proxy_password"));
    out.setProxyPort(req.getValue("proxy_port"));
    out.setRecordToFile(req.getValue("recordtofile"));
    out.setCdataApp(PlatformUtils.toBoolean(req.getValue("iscdataapp"), false));
    
    return out;
  }
  
  /**
   * Returns the stored array itself, so changing its elements changes this configuration.
   */
  public byte[] getKeyBytes() 
  {
    return keyBytes;
  }
  
  /**
   * Stores the caller's array as the same object, and null is accepted.
   */
  public void setKeyBytes(byte[] bytes) 
  {
    this.keyBytes = bytes;
  }
  
  public String getJwtSigningKey() 
  {
    return jwtSigningKey;
  }
  
  public void setJwtSigningKey(String s) 
  {
    jwtSigningKey = s;
  }
  
  public String getJwtCertPath() 
  {
    return jwtCertPath;
  }
  
  public void setJwtCertPath(String s) 
  {
    jwtCertPath = s;
  }
  
  public String getJwtPrivateKey() 
  {
    return jwtPrivateKey;
  }
  
  public void setJwtPrivateKey(String s) 
  {
    jwtPrivateKey = s;
  }
  
  public String getJwtKeyAlias() 
  {
    return jwtKeyAlias;
  }
  
  public void setJwtKeyAlias(String s) 
  {
    jwtKeyAlias = s;
  }

  /**
   * Null unless the instance came from fromConfig or setSettings was called.
   */
  public ConnectionSettings getSettings()
  {
    return settings;
  }
  
  public void setSettings(ConnectionSettings settings) 
  {
    this.settings = settings;
  }
  
  public void setFollowRedirects(boolean follow)
  {
    this.followRedirects = follow;
  }
  
  public boolean getFollowRedirects()
  {
    return this.followRedirects;
  }

  /**
   * Null until setTransport is called. Neither factory sets it.
   */
  public HttpTransport getTransport() 
  {
    return this.transport;
  }
  
  public void setTransport(HttpTransport transport) 
  {
    this.transport = transport;
  }

  /**
   * Reflects "iscdataapp" from either factory, or false when that value is missing or not a
   * boolean.
   */
  public boolean getCdataApp() 
  {
	return cdataApp;
  }

  public void setCdataApp(boolean cdataApp)
  {
    this.cdataApp = cdataApp;
  }
}
