/*
 * Holds the state shared by the TCP server and its connections: a lock that pause waits on, the
 * bind address with its IPv6 flag, and plain fields for the socket and SSL settings. config parses
 * a setting with ConfigReader and passes it to applyOption; subclasses extend applyOption, and its
 * base version ends in getConfigValue's unknown-name error. Before an SSL start, bindServer drops
 * the old context and initSsl builds a new one from the KeyStore certificate.
 * ServerConnection.open later layers its socket with that context and applies the buffer,
 * keep-alive and linger settings.
 */
package RenvaVio;

import java.security.KeyStore;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Base of the socket components (the TCP server and each of its connections): the shared lock,
 * the bind address, settings by name, error reporting, and the socket and SSL settings that a
 * server copies to each connection it accepts.
 */
abstract class SocketComponent {
	/** The data block a server hands to each new connection by default. */
	static byte[] DEFAULT_BUFFER = new byte[0];

	/** Guards the component's state; waiting threads are woken through SocketUtils.wake. */
	protected Object lock = new Object();
	/** Whether the component's threads are daemon threads, so they never keep the program alive. */
	protected boolean daemon = true;
	/**
	 * Set through setRunning, which prepareStart calls with true.
	 */
	protected boolean started = false;
	protected String bindHost = "";
	protected AddressSettings addressSettings = new AddressSettings();
	/** The SSL context made by initSsl; a server hands it to each connection it accepts. */
	protected Object sslParams = null;

	/**
	 * Stored by setBindPort with no range check.
	 */
	private int bindPort = 0;
	private boolean active = false;
	private int status = 0;

	private int sendBufferSize = 0;
	private int receiveBufferSize = 0;
	/**
	 * Stored only; no getter reads it back.
	 */
	private int keepAliveTime = 0;
	private boolean keepAlive = false;
	private boolean linger = false;
	/**
	 * ServerConnection.open clamps a negative value to 0.
	 */
	private int lingerTimeout = 0;

	/** SSL start mode: 3 means no SSL; any other mode needs a certificate (0 and 1 also in ListenerBase). */
	private int sslMode = 3;
	/** A KeyStore with the key and certificate the component shows to SSL peers. */
	private Object certificate = null;
	/**
	 * ServerConnection.open passes this to setUseClientMode, so the default false makes accepted
	 * connections handshake as the server side.
	 */
	private boolean sslClientMode = false;
	private int handshakeMode = 0;
	private String sslProvider = "";
	/**
	 * Read through getSslProtocols.
	 */
	private String sslProtocols = "TLS";
	private String sslEnabledCipherSuites = "";
	private int sslEnabledProtocols = 0;
	private int sslCipherStrength = 0;
	private int cipherStrength = 0;
	private int sslSecurityFlags = 0;
	private int sslFlag = 0;
	private int sslEnabledFlag = 0;
	private int sslSessionTimeout = 0;
	private int sslTimeout = 0;
	private int sslBufferSize = 0;
	private String sslKeyAlias = "";
	private Object sslPrivateKey = null;
	private String keyStoreType = "";
	/**
	 * initSsl treats a null password as "" when it opens the key store.
	 */
	private String keyStorePassword = "";
	private String sslCertStore = "";
	private String sslCertStoreType = "";
	private String sslCertStorePassword = "";
	private String sslCertPath = "";
	private String sslCertSubject = "";
	private String sslCertEncoded = "";

	/**
	 * @param listener the object that receives the component's events (kept by the subclass)
	 * @param owner the object that drives the component's timer, if any
	 */
	SocketComponent(Object listener, Object owner) {
	}

	/** The address family of the bind host: IPv6 when the host is an IPv6 address. */
	static class AddressSettings {
		/**
		 * Recomputed by update on every setBindHost call.
		 */
		private boolean ipv6 = false;

		void update(String host) {
			ipv6 = host.indexOf(':') >= 0;
		}
	}

	/**
	 * Gets or sets a setting by name: "Name" reads it, "Name=value" sets it, and "Name[connectionID]"
	 * addresses one connection of a server. A set returns "".
	 */
	public String config(String setting) throws ConnectorException {
		// The whole text, including any "=value" or "[id]" part, is parsed by ConfigReader before
		// dispatch.
		return applyOption(new ConfigReader(setting));
	}

	/** The settings that a subclass does not know go on to getConfigValue. */
	protected String applyOption(ConfigReader reader) throws ConnectorException {
		return getConfigValue(reader.property);
	}

	protected String getConfigValue(ConfigProperty prop) throws ConnectorException {
		// Code 202 marks a setting name that no class in the chain handled.
		throw new ConnectorException(202, "Unknown config property name \"" + prop.getName() + "\".");
	}

	/** Restores the defaults of a subclass's settings; the base has none to restore. */
	public void reset() {
	}

	public void setRunning(boolean value) {
		started = value;
	}

	/** Runs before a server starts listening: it marks the component running. */
	protected void prepareStart() {
		// A subclass that overrides this must still mark the component running.
		setRunning(true);
	}

	/** Waits up to the given milliseconds, or until the lock is woken. */
	protected void pause(int milliseconds) throws ConnectorException {
		synchronized (lock) {
			try {
				// The wait ends early when another thread notifies the lock, as SocketUtils.wake
				// does; it can also end early without notice, so callers recheck their condition.
				lock.wait(milliseconds);
			}
			catch (InterruptedException e) {
				// The interrupt flag is restored before the exception is thrown, so callers
				// further up still see the interruption.
				Thread.currentThread().interrupt();
				throw new ConnectorException(e, 0, "Interrupted.");
			}
		}
	}

	/** Waits a short while for the component's threads to report a change. */
	protected void waitForEvents() throws ConnectorException {
		// A fixed 100 ms, or less if the lock is woken first.
		pause(100);
	}

	/** The open connections of a server component, keyed by connection id; a plain component has none. */
	protected Hashtable getConnections() {
		// A new empty table on each call, so callers cannot keep state in it.
		return new Hashtable();
	}

	/** Closes the first open connection that is not closing yet, then waits for the connections' events. */
	protected void closeNext() throws ConnectorException {
		// The values are copied to an array first, so the table can change while the loop runs;
		// every entry must be a ServerConnection, or the cast fails.
		for (Object connection : getConnections().values().toArray()) {
			if (!((ServerConnection)connection).isClosing()) {
				((ServerConnection)connection).close(false, false);
				// Only one connection is closed per call; its reading thread removes it later, so
				// callers repeat until none are left.
				break;
			}
		}
		// The wait gives the closed connection's thread time to report its end.
		waitForEvents();
	}

	/** Reports an error that is not thrown to the caller. */
	public abstract void reportError(int code, String message);

	protected void fireError(int code, String message) {
		reportError(code, message);
	}

	protected void fireException(Exception e) {
		// The code and message are taken from the exception through ConnectorException's helpers.
		reportError(ConnectorException.codeOf(e), ConnectorException.messageOf(e));
	}

	/** One tick of the owner's timer; a component without a timeout of its own ignores it. */
	void updateTimeout(int multiplier) throws ConnectorException {
	}

	//bind address
	public void setBindPort(int val) throws ConnectorException {
		bindPort = val;
	}

	public int getBindPort() {
		return bindPort;
	}

	public void setBindHost(String val) throws ConnectorException {
		bindHost = val;
		// A null host is passed as "", so the IPv6 check never sees null and a null host counts as
		// IPv4.
		addressSettings.update(PlatformUtils.nullToEmpty(val));
	}

	public String getBindHost() {
		return bindHost;
	}

	protected boolean useIPv6() {
		return addressSettings.ipv6;
	}

	//SSL
	public int getSslStartMode() { return sslMode; }
	/**
	 * getSslStartMode and getSslMode return the same field.
	 */
	public int getSslMode() { return sslMode; }
	public void setSslMode(int value) { sslMode = value; }
	public Object getCertificate() { return certificate; }
	public Object getSslCert() { return certificate; }
	public void setCertificate(Object value) { certificate = value; }

	/** Any SSL mode but 3 needs a certificate before the component starts. */
	public boolean isCertificateRequired() {
		// The default mode 3 gives false; for example, mode 0 gives true.
		return sslMode != 3;
	}

	/** Runs before an SSL server binds: the SSL context of an earlier start is dropped. */
	protected void bindServer() {
		// The context is cleared before the next initSsl, so a failed initSsl never leaves the
		// previous start's context in place.
		sslParams = null;
	}

	/**
	 * Makes the SSL context from the certificate (a KeyStore, opened with the key store password).
	 *
	 * @param provider the JSSE provider name, or "" for the default
	 * @param protocol the SSL context protocol, or "" for "TLS"
	 */
	protected void initSsl(String provider, String protocol) throws ConnectorException {
		try {
			// An empty or null protocol falls back to "TLS".
			String name = PlatformUtils.isEmpty(protocol) ? "TLS" : protocol;
			SSLContext context = PlatformUtils.isEmpty(provider) ? SSLContext.getInstance(name) : SSLContext.getInstance(name, provider);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The certificate must be a KeyStore; any other object fails the cast, and the failure
			// is wrapped below.
			keys.init((KeyStore)certificate, PlatformUtils.nullToEmpty(keyStorePassword).toCharArray());
			// Null trust managers and a null random source make the context use the platform
			// defaults for both.
			context.init(keys.getKeyManagers(), null, null);
			// Stored only after every step succeeds, so a failure leaves sslParams unchanged.
			sslParams = context;
		}
		catch (Exception e) {
			throw new ConnectorException(e, 0, "Cannot initialize SSL: " + ConnectorException.messageOf(e));
		}
	}

	public void setSslParams(Object value) { sslParams = value; }
	public boolean isSslClientMode() { return sslClientMode; }
	public void setSslClientMode(boolean value) { sslClientMode = value; }
	public void setHandshakeMode(int value) throws ConnectorException { handshakeMode = value; }
	public String getSslProvider() { return sslProvider; }
	public void setSslProvider(String value) { sslProvider = value; }
	public String getSslProtocols() { return sslProtocols; }
	public void setSslProtocols(String value) { sslProtocols = value; }
	/** The enabled cipher suites, comma separated; "" enables the provider's defaults. */
	public String getSslEnabledCipherSuites() { return sslEnabledCipherSuites; }
	/**
	 * Null is stored as "", so ServerConnection.open treats it as "use the defaults".
	 */
	public void setSslEnabledCipherSuites(String value) { sslEnabledCipherSuites = PlatformUtils.nullToEmpty(value); }
	/**
	 * The array is joined with commas, for example {"A","B"} becomes "A,B", which
	 * ServerConnection.open splits back on ",".
	 */
	public void setSslEnabledCipherSuites(String[] value) { sslEnabledCipherSuites = String.join(",", value); }
	public int getSslEnabledProtocols() { return sslEnabledProtocols; }
	public void setSslEnabledProtocols(int value) { sslEnabledProtocols = value; }
	public int getSslCipherStrength() { return sslCipherStrength; }
	public void setSslCipherStrength(int value) { sslCipherStrength = value; }
	public int getCipherStrength() { return cipherStrength; }
	public void setCipherStrength(int value) { cipherStrength = value; }
	public int getSslSecurityFlags() { return sslSecurityFlags; }
	public void setSslSecurityFlags(int value) { sslSecurityFlags = value; }
	public int getSslFlag() { return sslFlag; }
	public void setSslFlag(int value) { sslFlag = value; }
	public int getSslEnabledFlag() { return sslEnabledFlag; }
	public void setSslEnabledFlag(int value) { sslEnabledFlag = value; }
	public int getSslSessionTimeout() { return sslSessionTimeout; }
	public void setSslSessionTimeout(int value) { sslSessionTimeout = value; }
	public int getSslTimeout() { return sslTimeout; }
	public void setSslTimeout(int value) { sslTimeout = value; }
	public int getSslBufferSize() { return sslBufferSize; }
	public void setSslBufferSize(int value) { sslBufferSize = value; }
	public String getSslKeyAlias() { return sslKeyAlias; }
	public void setSslKeyAlias(String value) { sslKeyAlias = value; }
	public Object getSslPrivateKey() { return sslPrivateKey; }
	public void setSslPrivateKey(Object value) { sslPrivateKey = value; }
	public String getKeyStoreType() { return keyStoreType; }
	public void setKeyStoreType(String value) { keyStoreType = value; }
	public String getKeyStorePassword() { return keyStorePassword; }
	public void setKeyStorePassword(String value) { keyStorePassword = value; }
	public String getSslCertStore() { return sslCertStore; }
	public void setSslCertStore(String value) { sslCertStore = value; }
	public String getSslCertStoreType() { return sslCertStoreType; }
	public void setSslCertStoreType(String value) { sslCertStoreType = value; }
	public String getSslCertStorePassword() { return sslCertStorePassword; }
	public void setSslCertStorePassword(String value) { sslCertStorePassword = value; }
	public String getSslCertPath() { return sslCertPath; }
	public void setSslCertPath(String value) { sslCertPath = value; }
	public String getSslCertSubject() { return sslCertSubject; }
	public void setSslCertSubject(String value) { sslCertSubject = value; }
	public String getSslCertEncoded() { return sslCertEncoded; }
	public void setSslCertEncoded(String value) { sslCertEncoded = value; }

	//socket settings
	public boolean isActive() { return active; }
	public void setActive(boolean value) { active = value; }
	public int getStatus() { return status; }
	public void setStatus(int value) { status = value; }
	/** Socket buffer sizes in bytes; 0 keeps the system's default. */
	public int getSendBufferSize() { return sendBufferSize; }
	public void setSendBufferSize(int value) { sendBufferSize = value; }
	public int getReceiveBufferSize() { return receiveBufferSize; }
	/**
	 * ServerConnection.readToEnd also uses this size for its read block.
	 */
	public void setReceiveBufferSize(int value) { receiveBufferSize = value; }
	public void setKeepAliveTime(int value) { keepAliveTime = value; }
	public boolean isKeepAlive() { return keepAlive; }
	public void setKeepAlive(boolean value) { keepAlive = value; }
	public boolean getLinger() { return linger; }
	public void setLinger(boolean value) { linger = value; }
	public int getLingerTimeout() { return lingerTimeout; }
	/**
	 * Stored as given; ServerConnection.open clamps a negative value when it applies linger.
	 */
	public void setLingerTimeout(int value) { lingerTimeout = value; }
}
