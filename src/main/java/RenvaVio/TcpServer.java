package RenvaVio;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * TCP base server implementation.
 */
public class TcpServer extends ListenerBase {

	//identification and runtime

	protected int maxConnections = 100000;
	private boolean closing = false;
	
	protected boolean active = false;
	
	//listener
	protected ServerCallbacks listener = null; //general-purpose callback listener
	
	//connections and buffering
	protected ServerSettings settings = new ServerSettings(); //shared properties for each connection
	
	private int dhGroupBits = 1024; //preferred DH group size in bits
	
	public Hashtable connections = new Hashtable(); //currently open connections, keyed by connection id
	
	public Vector closingConnections = new Vector(); //ids of connections that reported status 0 but are still registered
	
	private byte[] buffer = DEFAULT_BUFFER; //data handed to each new connection
	
	private boolean requireClientAuth = false; //client certificate requirement for SSL connections
	

	//connection properties
	private int keepAliveCount = 0;
	private int connectionTimeout = 0;
	private int maxLineLength = 2048;
	
	//module-level timeout
	private int idleTimeout = 0;

	//access filters
	private String allowedClients = "*"; //comma-separated list of allowed clients

	//event listener
	private EventSink eventListener = null;

	
	/**
	 * Creates an IP-based tcp server.
	 */
	public TcpServer(Object listener, Object timeoutThread)
	{
		// The base class gets the listener and timeout thread before any field here is set up.
		super(listener, timeoutThread);
		
		// eventListener is set before resetDefaults and is not touched by it, so it survives
		// reset().
		if (listener instanceof EventSink)
			eventListener = (EventSink)listener;
		
		// This runs before the ServerCallbacks branch below, so the client-mode and handshake
		// settings made there are not overwritten by defaults.
		resetDefaults();
		
		if (listener instanceof ServerCallbacks)
		{
			this.listener = (ServerCallbacks)listener;
			this.setSslClientMode(false);
			
			// If the handshake mode is refused, the server is still constructed with whatever mode
			// the base class holds.
			try { this.setHandshakeMode(3); } catch (ConnectorException e) { }
		}
	}
	
	@Override
	public void reset()
	{
		resetDefaults();
	}
	
	/**
	 * Restores configuration fields only. idleTimeout, allowedClients and both listeners keep
	 * their values. The connection tables are replaced, so entries already registered are dropped
	 * without being closed.
	 */
	private void resetDefaults()
	{
		maxConnections = 100000;
		closing = false;
		
		active = false;
		
		settings = new ServerSettings();
		
		dhGroupBits = 1024;
		
		connections = new Hashtable();
		closingConnections = new Vector();
		
		buffer = DEFAULT_BUFFER;
		
		requireClientAuth = false;
		
		keepAliveCount = 0;
		connectionTimeout = 0;
		
		maxLineLength = 2048;
		
		this.setKeepAliveTime(0); 
		this.setSendBufferSize(65536);
		this.setReceiveBufferSize(16384);
		
		useDefaultLocalHost = false;
		
		allowEmptyHostFallback = true;
	}
	
	@Override
	public void setRunning(boolean value)
	{
		// Only on the switch from stopped to running, and before the base class starts, so
		// connections left from an earlier run are gone first.
		if (value && !started) //close leftover connections before starting
			closeAll();
		
		super.setRunning(value);
	}
	
	//public basic methods
	public void sendString(Object connectionID, String txt) throws ConnectorException
	{
		getConnection(connectionID).writeText(txt);
	}
	
	public void sendBytes(Object connectionID, byte[] bytes) throws ConnectorException
	{
		getConnection(connectionID).writeBytes(bytes);
	}
	
	public void sendLine(Object connectionID, String line) throws ConnectorException
	{
		// CRLF is appended here, so "HELO" goes out as 6 bytes.
		getConnection(connectionID).writeBytes(ByteUtils.toBytes(line + "\r\n"));
	}
	
	public void flush(Object connectionID) throws ConnectorException
	{
		getConnection(connectionID).flushOutput(false);
	}
	
	public void disconnect(String connectionID)
	{
		getConnection(connectionID).disconnect();
	}
	
	public void stop() throws ConnectorException
	{
		closeAll();
	}
	
	public void closeAll()
	{
		synchronized (lock)
		{
			// The flag is tested and set under lock, so a second concurrent call returns at once
			// instead of waiting for the first to finish. It is cleared in the finally block, so a
			// later call works even after a failure.
			if (closing)
				return;
			
			closing = true;
			
			try
			{
				// Listening stops first so no new connection joins the table while it is being
				// drained. A failure to stop is ignored.
				setListening(false); //stop accepting new connections
			}
			catch (ConnectorException e)
			{ }
		}
		
		try
		{
			// The loop ends only once closingConnections, filled by onConnectionEvent on status 0,
			// holds as many ids as connections.
			while (closingConnections.size() < ServerUtils.size(connections))
				closeNext();
	
			// This iterates over a clone because closing a connection can remove it from the live
			// table. One lookup per id skips ids removed meanwhile.
			Iterator it = ServerUtils.keyIterator((Hashtable)connections.clone());
	  
			//close every connection that is still registered
			while (it.hasNext())
			{
				Object connectionID = it.next();
				ServerConnection connection = (ServerConnection)ServerUtils.get(connections, connectionID);
				if (connection != null)
					connection.close(false, false);
			}
			
			// The method returns only after the live table is empty; closingConnections is cleared
			// last.
			while (ServerUtils.size(connections) > 0)
				closeNext();
	
			closingConnections.clear();
		}
		finally { closing = false; }
	}
	
	public void resetConnection(Object connectionID) throws ConnectorException
	{
		ServerConnection connection = getConnection(connectionID);
		// Reapplies the connection's current status through its setter.
		connection.setStatus(connection.getStatus());
	}
	
	@Override
	public void setActive(boolean value)
	{
		active = value;
	}
	
	@Override
	public boolean isActive()
	{
		return active;
	}
	
	@Override
	protected String applyOption(ConfigReader reader)
		throws ConnectorException
	{
		// For every key a get returns the value as a string and a set returns "". Unrecognized
		// keys go to the base class.
		if (reader.hasKey("MaxConnections"))
		{
			if (reader.isGet())
				return  "" + getMaxConnections();
			
			setMaxConnections(reader.getInt()); 
		}
		else if (reader.hasKey("MaxLineLength") || reader.hasKey("DefaultMaxLineLength"))
		{
			if (reader.isGet())
				return  "" + getMaxLineLength();
			
			setMaxLineLength(reader.getInt());
		}
		else if (reader.hasKey("PreferredDHGroupBits"))
		{
			if (reader.isGet())
				return  "" + dhGroupBits;
			
			dhGroupBits = reader.getInt();
		}
		else if (reader.hasKey("SSLProvider"))
		{
			if (reader.isGet())
				return  "" + getSslProvider();
			
			setSslProvider(reader.getString());
		}
		else if (reader.hasKey("SSLCipherStrength"))
		{
			if (reader.isGet())
				return  "" + getSslCipherStrength();
			
			setSslCipherStrength(reader.getInt());
		}
		else if (reader.hasKey("SSLEnabledProtocols"))
		{
			if (reader.isGet())
				return  "" + getSslEnabledProtocols();
			
			setSslEnabledProtocols(reader.getInt());
		}
		else if (reader.hasKey("SSLEnabledCipherSuites") || reader.hasKey("DefaultSSLEnabledCipherSuites"))
		{
			// With a connection name the value applies to that connection only, and an unknown
			// name throws 126. Without one it is the server default copied to new connections.
			if (!PlatformUtils.isEmpty(reader.getName()))
			{
				ServerConnection connection = getConnection(reader.getName());
				
				if (reader.isGet())
					return connection.getSslEnabledCipherSuites();
				
				connection.setSslEnabledCipherSuites(reader.getString());
			}
			else
			{
				if (reader.isGet())
					return  getSslEnabledCipherSuites();
				
				setSslEnabledCipherSuites(reader.getStringArray());
			}
		}
		else if (reader.hasKey("SSLSecurityFlags"))
		{
			if (reader.isGet())
				return  "" + getSslSecurityFlags();
			
			setSslSecurityFlags(reader.getInt());
		}
		else if (reader.hasKey("SSLClientMode"))
		{
			if (reader.isGet())
				return  "" + isSslClientMode();
			
			setSslClientMode(reader.getBoolean());
		}
		else if (reader.hasKey("KeepAlive"))
		{
			if (reader.isGet())
				return  "" + isKeepAlive();
			
			setKeepAlive(reader.getBoolean());
		}
		else if (reader.hasKey("Linger"))
		{
			if (reader.isGet())
				return  "" + getLinger();
			
			setLinger(reader.getBoolean());
		}
		else if (reader.hasKey("DefaultConnectionTimeout"))
		{
			if (reader.isGet())
				return  "" + getConnectionTimeout();
			
			setConnectionTimeout(reader.getInt());
		}
		else if (reader.hasKey("AllowedClients"))
		{
			if (reader.isGet())
				return  getAllowedClients();
			
			setAllowedClients(reader.getString());
		}
		else if (reader.hasKey("DefaultIdleTimeout"))
		{
			if (reader.isGet())
				return  "" + getIdleTimeout();
			
			setIdleTimeout(reader.getInt()); 
		}
		else if (reader.hasKey("IdleTimeout"))
		{
			// Without a connection name neither a get nor a set has any effect and "" is returned.
			// Use DefaultIdleTimeout for the server-wide value.
			if (!PlatformUtils.isEmpty(reader.getName()))
			{
				ServerConnection conn = getConnection(reader.getName());
				
				if (reader.isGet())
					return "" + conn.getIdleTimeout();
				
				conn.setIdleTimeout(reader.getInt());
			}
		}
		else
			return super.applyOption(reader);

		
		return  "";
	}
	
	//-- GETTER/SETTERS
	/**
	 * The block of data handed to each new connection.
	 * @return the buffer
	 */
	public byte[] getBuffer()
	{
		return buffer;
	}

	/**
	 * The block of data handed to each new connection.
	 * @param buffer the buffer to set
	 */
	public void setBuffer(byte[] buffer)
	{
		this.buffer = buffer;
	}

	/**
	 * Whether new connections require client authentication.
	 * @return the requireClientAuth
	 */
	public boolean isRequireClientAuth()
	{
		return requireClientAuth;
	}

	/**
	 * Whether new connections require client authentication.
	 * @param requireClientAuth the requireClientAuth to set
	 */
	public void setRequireClientAuth(boolean requireClientAuth)
	{
		this.requireClientAuth = requireClientAuth;
	}
	
	/**
	 * Comma-separated list of allowed clients. If "*" or empty, all connections are allowed.
	 * @return the allowed client list
	 */
	public String getAllowedClients()
	{
		return allowedClients;
	}

	/**
	 * Comma-separated list of allowed clients. If "*" or empty, all connections are allowed.
	 * @param allowedClients the allowed clients to set, separated by comma
	 */
	public void setAllowedClients(String allowedClients)
	{
		this.allowedClients = allowedClients;
	}
	
	//connection properties
	/**
	 * Keep-alive value handed to each new connection.
	 * @return the keepAliveCount
	 */
	public int getKeepAliveCount()
	{
		return keepAliveCount;
	}

	/**
	 * Keep-alive value handed to each new connection.
	 * @param keepAliveCount the keepAliveCount to set
	 */
	public void setKeepAliveCount(int keepAliveCount)
	{
		this.keepAliveCount = keepAliveCount;
	}

	/**
	 * Connection timeout handed to each new connection.
	 * @return the connectionTimeout
	 */
	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	/**
	 * Connection timeout handed to each new connection.
	 * @param connectionTimeout the connectionTimeout to set
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}
	
	/**
	 * Idle timeout handed to each new connection.
	 * @return the idle timeout
	 */
	public int getIdleTimeout()
	{
		return idleTimeout;
	}

	/**
	 * Idle timeout handed to each new connection.
	 * @param idleTimeout the idle timeout to set
	 */
	public void setIdleTimeout(int idleTimeout)
	{
		this.idleTimeout = idleTimeout;
	}

	/**
	 * Maximum line length handed to each new connection.
	 * @return the maxLineLength
	 */
	public int getMaxLineLength()
	{
		return maxLineLength;
	}

	/**
	 * Maximum line length handed to each new connection.
	 * @param maxLineLength the maxLineLength to set
	 */
	public void setMaxLineLength(int maxLineLength)
	{
		this.maxLineLength = maxLineLength;
	}
	
	//internal handling for connections
	@Override
	protected boolean hasFreeSlot()
	{
		return connections.size() < maxConnections; 
	}

	@Override
	public void setListening(boolean value) throws ConnectorException
	{
		// Binds only when turning listening on, when not already listening, and when the SSL mode
		// is not 3.
		if (value && !listening && getSslMode() != 3)
			bindServer();

		// With no certificate this throws 282 before the base class changes the listening state.
		if (value && isCertificateRequired())
		{
			if (this.getCertificate() != null)
				this.initSsl(this.getSslProvider(), this.getSslProtocols());
			else
				throw new ConnectorException(282, "A valid certificate is required before the server can be activated.");
		}

		super.setListening(value);
	}
	
	@Override
	protected boolean acceptSocket(Socket socket) throws ConnectorException
	{
		boolean[] allow = new boolean[] { connections.size() < maxConnections };
	  
		allow[0] = isAllowedClient(ServerUtils.remoteHost(socket));
		
		// The listener may flip allow[0]; the array is how the callback hands its decision back.
		notifyConnecting(ServerUtils.remoteHost(socket), ServerUtils.remotePort(socket), allow);
			
		if (allow[0])
		{
			// The decimal hash code of the socket is the connection id, used as the table key and
			// passed to every callback.
			String s = socket.hashCode() + "";
			
			// Every setting is copied at accept time, so later changes on the server affect only
			// connections accepted afterwards. Client mode is always off here.
			ServerConnection connection = createConnection(socket, s);
			connection.setBlocking(false);
			connection.setKeepAliveTime(this.getKeepAliveCount()); 
			connection.setConnectionTimeout(this.getConnectionTimeout());
	        connection.setBuffer(this.getBuffer());
	        connection.setRequireClientAuth(this.isRequireClientAuth());
	        connection.setMaxLineLength(this.getMaxLineLength());
	        connection.setLinger(this.getLinger());
	        connection.setLingerTimeout(this.getLingerTimeout());
	        connection.setSslKeyAlias(this.getSslKeyAlias());
	        connection.setSslSessionTimeout(this.getSslSessionTimeout());
	        connection.setKeepAlive(this.isKeepAlive());
	        connection.setReceiveBufferSize(this.getReceiveBufferSize());
	        connection.setSendBufferSize(this.getSendBufferSize());
	        connection.setStatus(this.getStatus());
	        connection.setSslPrivateKey(this.getSslPrivateKey());
	        connection.setKeyStoreType(this.getKeyStoreType());
	        connection.setKeyStorePassword(this.getKeyStorePassword());
	        connection.setLocalHost(this.getLocalHost());
	        connection.setLocalPort(this.getLocalPort());
	        connection.setSslCertStore(this.getSslCertStore());
			connection.setSslParams(sslParams);
	        connection.setSslCertPath(this.getSslCertPath());
	        connection.setSslCipherStrength(this.getSslCipherStrength());
	        connection.setSslEnabledCipherSuites(this.getSslEnabledCipherSuites());
	        connection.setSslEnabledProtocols(this.getSslEnabledProtocols());
	        connection.setSslCertStoreType(this.getSslCertStoreType());
	        connection.setSslCertEncoded(this.getSslCertEncoded());
	        connection.setSslCertSubject(this.getSslCertSubject());
	        connection.setSslCertStorePassword(this.getSslCertStorePassword());
	        connection.setSslSecurityFlags(this.getSslSecurityFlags());
	        connection.setSslFlag(this.getSslFlag());
	        connection.setSslMode(this.getSslMode());
	        connection.setSslCertPath(this.getSslCertPath());
	        connection.setSslClientMode(false);
	        connection.setCertificate(this.getCertificate());
	        connection.setSslBufferSize(this.getSslBufferSize());
	        connection.setActive(this.isActive());
	        connection.setServer(this);
	        connection.setSslTimeout(this.getSslTimeout());
			connection.dhGroupBits = dhGroupBits;
			connection.setIdleTimeout(this.getIdleTimeout());
			connection.setCipherStrength(this.getCipherStrength());
			connection.setSslEnabledFlag(this.getSslEnabledFlag());
			connection.setSslProtocols(this.getSslProtocols());
			
			// The connection is registered before its thread starts, so callbacks from that thread
			// can find it by id.
			ServerUtils.put(connections, s, connection);

			(new ConnectionThread(connection, daemon)).start();
		}
		
		return allow[0];
	}
	
	/**
	 * Runs shutdownConnection for one connection on its own thread. It is a daemon thread when the
	 * server's daemon flag is set.
	 */
	class ConnectionThread extends Thread
	{
		private ServerConnection connection = null;
		
		public ConnectionThread(ServerConnection connection, boolean daemon)
		{
			this.connection = connection;
			
			this.setDaemon(daemon);
		}
		
		@Override
		public void run()
		{
			shutdownConnection(connection);
		}
	}

	protected void shutdownConnection(Object connection)
	{
		ServerConnection sc = (ServerConnection)connection;
		
		// Holding the connection's own lock keeps the close from interleaving with other work
		// synchronized on that lock.
		synchronized (sc.getLock())
		{
			sc.close(true, false);
		}	
	}
	
	protected ServerConnection createConnection(Socket socket, String threadID)
	{
		// All connections share the server lock and the same settings object. Replacing settings
		// in resetDefaults affects only connections created afterwards.
		ServerConnection connection = new ServerConnection(this, socket, lock, threadID);
		connection.setSettings(settings);
		
		return connection;
	}
	
	/**
	 * Sets the maximum number of connections.
	 */ 
	  
	public void setMaxConnections(int maxConnections) throws ConnectorException
	{
		synchronized (lock)
		{
			this.maxConnections = maxConnections;
		}
	}

	/**
	 * Maximum number of connections.
	 * @return the maxConnections
	 */
	public int getMaxConnections()
	{
		int result = 0;
		// The value is read under the same lock the setter uses.
		synchronized (lock)
		{
			result = maxConnections;
		}
		
		return result;
	}

	/**
	 * @return the connections
	 */
	public Hashtable getConnections()
	{
		return connections;
	}

	/**
	 * Throws ConnectorException 126 for an unknown id. The lookup is locked, but the returned
	 * connection is used outside the lock.
	 */
	protected ServerConnection getConnection(Object connectionID) throws ConnectorException
	{
		Object connection = null;

		synchronized (lock)
		{
			connection = ServerUtils.get(connections, connectionID);
		}
	
		if (connection == null)
			throw new ConnectorException(126, "Invalid connectionID.");

		return (ServerConnection)connection;
	}
	
	//true if the name has no ':' and contains at least one letter or '-'
	public boolean isValidHostName(String host)
	{
		if (host.contains(":"))
			return false;
		
		for (int i = 0; i < host.length(); i++)
		{
			if (host.charAt(i) >= 'a' && host.charAt(i) <= 'z' || host.charAt(i) >= 'A' && host.charAt(i) <= 'Z' ||
					host.charAt(i) == '-')
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isAllowedClient(String hostname)
	{
	  //"*" or an empty list allows every client
	  if (allowedClients == null || allowedClients.equals("*") || allowedClients.trim().equals(""))
		  return true;
	  
      String[] addrs = PlatformUtils.split(allowedClients, ",");
	  
      for (int i = 0; i < addrs.length; i++)
      {
    	  String addr = addrs[i].trim();
    	  
    	  if (HostMatcher.matches(hostname, addr))
    		  return true;

    	  //entries that look like host names are also compared by their addresses
    	  if (isValidHostName(addr))
    	  {
    		  // Name-like entries are resolved on every call. The results are compared as strings
    		  // with hostname, so hostname must be in the same address form.
    		  String[] ipAddrs = ServerUtils.parseAddresses(addr);
    		  
    		  for (int j = 0; j < ipAddrs.length; j++)
    		  {
    			  if (ipAddrs[j].toString().equals(hostname))
    				  return true;
    		  }
    	  }
      }
	  
	  return false;
	}
	
	/** Lets the event listener decide whether an incoming connection is accepted.
	 * @param allow
	 */
	protected void notifyConnecting(String host, int port, boolean[] allow)
	{
		if (eventListener != null)
			eventListener.onConnectionRequest(host, port, allow);
	}
	
	public void onConnectionEvent(Object connectionID, int status, String description)
	{
		if (connections.containsKey(connectionID))
		{
			// Status 0 only marks the id as closing and keeps it registered. Any other status
			// removes it after the event is fired, so the handler can still look it up.
			if (status == 0)
				closingConnections.add(connectionID);
			
			fireEvent((String)connectionID, status, description);
			
			if (status != 0 && connections.containsKey(connectionID))
			{
				connections.remove(connectionID);
			}
		}
	}
	
	protected void fireEvent(String connectionID, int status, String description)
	{
		if (eventListener != null)
			eventListener.onConnectionStatus(connectionID, status, description);
	}
	
	public void onData(Object connectionID, byte[] buffer, boolean isEOF)
	{
		this.fireData((String)connectionID, buffer, isEOF);
	}

	protected void fireData(String connectionID, byte[] buffer, boolean isEOF)
	{
		if (eventListener != null)
			eventListener.onDataIn(connectionID, buffer, isEOF);
	}

	public void removeConnection(Object connectionID, int status, String description)
	{
		if (connections.containsKey(connectionID))
		{
			// onDisconnected fires while the connection is still registered. Both tables are then
			// updated together under lock.
			fireRemoved((String)connectionID, status, description);
			
			synchronized (lock)
			{
				if (closingConnections.contains(connectionID))
					closingConnections.removeElement(connectionID);

				connections.remove(connectionID);
			}
		}
	}
	
	protected void fireRemoved(String connectionID, int status, String description)
	{
		if (eventListener != null)
			eventListener.onDisconnected(connectionID, status, description);
	}

	public void onClosed(Object connectionID)
	{
		fireClosed((String)connectionID);
	}
	
	public void fireClosed(String connectionID)
	{
		if (eventListener != null)
			eventListener.onConnectionClosed(connectionID);
	}
	
	public void onLog(Object connectionID, int logType, String message)
	{
		fireLog((String)connectionID, logType, message);
	}
	
	protected void fireLog(String connectionID, int logType, String message)
	{
		// The id is prefixed to the text, so a message "timeout" on connection 12345 reads "12345:
		// timeout".
		if (eventListener != null)
			eventListener.onLog(connectionID, logType, connectionID + ": " + message);
	}
	
	@Override
	public void reportError(int code, String message)
	{
		// Errors not tied to a connection are logged under id "0".
		fireLog("0", code, message);
	}
	
	/** protocol-level callbacks */
	public void notifyStatus(Object connectionID, String status)
	{
		if (listener != null)
			listener.onStatus((String)connectionID, status);
	}
	
	public void notifyRequest(Object connectionID, byte[] reqHeaders, String scriptMethod, String method, String uri, boolean[] cancel)
	{
		if (listener != null)
			listener.onRequest((String)connectionID, reqHeaders, scriptMethod, method, uri, cancel);
	}
	  
	public void notifyResult(Object connectionID, String statusLine, String headers, int[] statusCodeAndCancel, String[] scriptMethod, String[] method, String[] uri)
	{
		if (listener != null)
			listener.onResult((String)connectionID, statusLine, headers, statusCodeAndCancel, scriptMethod, method, uri);
	}
	
	
	@Override
	void updateTimeout(int multiplier) throws ConnectorException
 	{
		super.updateTimeout(multiplier);
 		
		// Iterating over a clone keeps connections added or removed meanwhile from disturbing the
		// loop. Connections whose idle timeout is 0 or less are skipped.
		Hashtable conns = (Hashtable)connections.clone();
  
		Iterator it = ServerUtils.keyIterator(conns);
		
		while (it.hasNext())
		{
			ServerConnection connection = (ServerConnection)ServerUtils.get(conns, it.next());
	  
			if (connection != null && connection.getIdleTimeout() > 0) //only connections with an idle timeout
				connection.updateTimeout(multiplier);
		}
 	}
}
