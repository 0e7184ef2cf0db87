package RenvaVio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Binds a server socket to a host and port, then accepts connections on its own thread until
 * listening is turned off.
 */
abstract class ListenerBase extends SocketComponent {
	public Thread serverThread = null;
	private ServerSocket serverSocket = null;
	
	protected boolean bindExclusively = true;
	protected int backlog = 0;
	protected boolean listening = false;
	
	protected boolean useDefaultLocalHost = false;
	protected boolean allowEmptyHostFallback = false;
	
	private String localHost = "";
	private int localPort = -1;

	ListenerBase(Object source) {
		super(null, source);
	}
	
	ListenerBase(Object source, Object cat) {
		super(source, cat);
	}
	
	@Override
	protected String getConfigValue(ConfigProperty prop) {
		if (prop.hasName("BindExclusively")) {
			if (prop.isGet())
				return "" + isBindExclusively();
			else {
				setBindExclusively(prop.getBooleanValue());
				return "";
			}
		}
		else if (prop.hasName("ShareLocalPort")) {
			// ShareLocalPort is the inverse view of BindExclusively. Both read and write the same
			// field.
			if (prop.isGet())
				return (isBindExclusively())?("false"):("true") ;
			else {
				setBindExclusively(!prop.getBooleanValue());
				return "";
			}
		}
		else
			return super.getConfigValue(prop);
	}
	
	/**
	 * Sets the local port.
	 * 
	 * @param val The local port.
	 * @throws ConnectorException
	 */
	@Override
	public void setBindPort(int val) throws ConnectorException {
		synchronized(lock) {
			// Host and port are fixed while listening, because the bound socket would no longer
			// match them.
			if (this.listening)
				throw new ConnectorException(106, "Cannot change LocalPort when Listening is true.");
			super.setBindPort(val);
		}
	}

	/**
	 * Sets the local host.
	 *
	 * @param val The local host.
	 * @throws ConnectorException
	 */
	@Override
	public void setBindHost(String val) throws ConnectorException {
		synchronized(lock) {
			if (this.listening) {
				throw new ConnectorException(107, "Cannot change LocalHost when Listening is true.");
			}
			bindHost = val;
			addressSettings.update(PlatformUtils.nullToEmpty(val));
		}
	}
	
	@Override
	public int getBindPort() {
		synchronized(lock) {
			// While listening, this reports the port actually bound, so a configured 0 shows the
			// port the system picked.
			if (this.listening)
				return SocketUtils.getLocalPort(serverSocket);
			return super.getBindPort();
		}
	}
	
	@Override
	public String getBindHost() {
		synchronized(lock) {
			if (this.listening)
				return SocketUtils.getLocalAddress(serverSocket);
			// An empty host falls back to the default local host only when useDefaultLocalHost is
			// set. Otherwise "" binds all interfaces.
			if (this.bindHost != null && this.bindHost.length() > 0)
				return this.bindHost;
			if (useDefaultLocalHost)
				return defaultLocalHost();
			return "";
		}
	}
	
	protected String defaultLocalHost() {
		return SocketUtils.getDefaultLocalHost();
	}
	
	/**
	 * Sets the socket backlog (connection queue).
	 * 
	 * @param val The connection backlog; values below 1 mean the default.
	 * @throws ConnectorException
	 */
	public void setBacklog(int val) throws ConnectorException {
		// Zero and negative values are stored as 0, which binds without a backlog argument.
		backlog = (val > 0)?(val):(0);
	}

	/**
	 * Gets the socket backlog (connection queue size).
	 * 
	 * @return The socket backlog (connection queue size).
	 */
	public int getBacklog() {
		return backlog;
	}

	/**
	 * Configures the binding type of the local port.
	 * 
	 * @param val The binding type of the local port.
	 * @throws ConnectorException
	 *
	 * Set this property to false to share the local port.
	 */
	public void setBindExclusively(boolean val) throws ConnectorException {
		bindExclusively = val;
	}
	
	/**
	 * Returns whether the local port is bound exclusively.
	 * 
	 * @return True if the local port is not shared and false otherwise
	 */
	public boolean isBindExclusively() {
		return bindExclusively;
	}
	
	/**
	 * Returns the port range setting used to pick the listening port.
	 * 
	 * @return The port range setting.
	 */
	public String getLocalHost() {
		return localHost;
	}

	/**
	 * Sets the port range setting and clears the chosen local port.
	 * 
	 * @param val The new port range setting.
	 */
	public void setLocalHost(String val) {
    // The chosen port is cleared so the next start begins at the first port of the new range.
    this.localPort = -1;
    this.localHost = (val == null) ? "" : val;
  }
  
  /**
   * Returns the local port, or -1 if none has been chosen.
   * 
   * @return The local port.
   */
  public int getLocalPort() {
    return localPort;
  }

  /**
   * Sets the local port to use for listening.
   * 
   * @param val The local port to use for listening.
   */
  public void setLocalPort(int val) {
    this.localPort = val;
  }

  /**
   * Returns whether the server is listening.
   * 
   * @return True if the server is listening and false otherwise.
   */
  public boolean isListening() {
    return listening;
  }

  /**
   * Starts or stops listening.
   * 
   * @param val Whether the server should listen.
   * @throws ConnectorException
   */
	public void setListening(boolean val) throws ConnectorException {
    if (val) {
      // Starting while already listening stops the old server first, so the socket is rebound.
      if (listening)
        stopListening();
      prepareStart();

      // SSL modes 0 and 1 need a certificate before binding. Other modes skip SSL setup.
      if (getSslStartMode() == 1 || getSslStartMode() == 0) {
        if (getSslCert() == null)
          throw new ConnectorException(282, "A valid certificate is required before the server can be activated.");
        initSsl(getSslProvider(), getSslProtocols());
      }

      String localHost = getBindHost();
      int localPort = getBindPort();

      Exception portBindException = null;

      try {
        serverSocket = new ServerSocket();
      }
      catch (Exception ex) {
        serverSocket = null;

        portBindException = ex;
      }

      // This second attempt runs only if the first failed, no host is set and the fallback is
      // allowed.
      try {
        if ((serverSocket == null) && (localHost == null || localHost.length() == 0) && allowEmptyHostFallback)
          serverSocket = new ServerSocket();
      }
      catch (Exception ex) {
        serverSocket = null;

        portBindException = ex;
      }

      if (serverSocket == null) {
        String errString = "Could not create server socket";
        if (portBindException != null)
          errString = errString + ": " + ConnectorException.messageOf(portBindException);
        else
          errString = errString + ".";

        throw new ConnectorException(0, errString);
      }

      try {
        // Address reuse is the inverse of exclusive binding. A timeout of 0 makes accept block
        // until a connection arrives or the socket is closed.
        serverSocket.setReuseAddress(!this.bindExclusively);
        serverSocket.setSoTimeout(0);
      }
      catch (Exception ex) {
        serverSocket = null;
        String errString = "Could not configure server socket: " + ConnectorException.messageOf(ex);
        throw new ConnectorException(0, errString);
      }

      // When a range is set, it replaces the bind port. For example, "8000-8002" with no chosen
      // port starts at 8000.
      if (this.localHost != null && this.localHost.length() > 0) {
        this.localPort = parsePortRange(this.localHost, this.localPort);
        localPort = this.localPort;
      }

      boolean tryNext = true;
      // The first port tried, kept so retries stop once they wrap round the whole range.
      int tryPort0 = this.localPort;

      while (tryNext) {
        InetSocketAddress bindAddress = null;
        tryNext = false;

        try {
          if (localHost != null && localHost.length() != 0) {
            if (this.useIPv6()) {
              bindAddress = new InetSocketAddress(SocketUtils.resolveAddress(localHost, true), localPort);
            }
            else {
              bindAddress = new InetSocketAddress(localHost, localPort);
            }
          }
          else {
            if (this.useIPv6()) {
              bindAddress = new InetSocketAddress(InetAddress.getByName("::"), localPort);
            }
            else {
              bindAddress = new InetSocketAddress(localPort);
            }
          }

          if (backlog > 0)
            serverSocket.bind(bindAddress, backlog);
          else
            serverSocket.bind(bindAddress);
          this.localPort = localPort;
        }
        catch (Exception ex) {
          int statusCode = ConnectorException.codeOf(ex);
          String errString = "Could not bind server socket: " + ConnectorException.messageOf(ex);

          // Try the next port of the range until it wraps around to the first one tried.
          if (this.localHost != null && this.localHost.length() != 0 && (this.localPort = parsePortRange(this.localHost, this.localPort)) != -1) {
            // For example, with "8000-8001" starting at 8000: both ports fail, the next step wraps
            // back to 8000, and the bind error is thrown. Each skipped port is reported through
            // fireError first.
            if (this.localPort == tryPort0) {
              serverSocket = null;
              throw new ConnectorException(statusCode, errString);
            }
            localPort = this.localPort;
            fireError(statusCode, errString);
            tryNext = true;
            continue;
          }
          else {
            serverSocket = null;
            throw new ConnectorException(statusCode, errString);
          }
        }

        try {
          serverThread = new Thread() {
            @Override
            public void run() {
              listenLoop();
            }
          };
          serverThread.setDaemon(daemon);
          serverThread.start();
          // Returns only after the accept thread has set listening, so the loop is running when
          // the caller resumes.
          while (!listening)
            pause(1);
        }
        catch (ConnectorException e) {
          stopListening();
          throw e;
        }
      }
		}
    else {
      if (listening) {
        stopListening();
      }
    }
	}

  // Returns the port after currentPort within the comma separated ranges, or the first port if there is none.
  private static int parsePortRange(String localHostRanges, int currentPort) {
    String[] hostRanges = PlatformUtils.split(localHostRanges, ",", true);
    int firstPort = -1;

    for (int i = 0; i < hostRanges.length; i++) {
      if (hostRanges[i].length() == 0)
        continue;

      // An open range such as "9000-" runs up to 65535.
      if (hostRanges[i].trim().endsWith("-"))
        hostRanges[i] += "65535";
      String[] range = PlatformUtils.split(hostRanges[i], "-", true);
      int rangeStart = 0;
      int rangeEnd = 0;

      // Entries that are not numbers are skipped.
      try {
        if (range.length > 0) {
          rangeStart = Integer.parseInt(range[0]);
          if (firstPort < 0)
            firstPort = rangeStart;
          if (rangeStart > currentPort)
            return rangeStart;
        }
        if (range.length > 1 && currentPort < Integer.parseInt(range[1])) {
          return currentPort + 1;
        }
      }
      catch (Exception e) { }
    }

    return firstPort;
  }

  protected void stopListening() {
    stop(true);
  }

  /**
   * Closing the socket unblocks accept in the listen thread. When blocking, this waits until that
   * thread clears serverThread.
   */
  protected void stop(boolean blockCloseCall) {
    // Stop the server, if necessary.
    synchronized(lock) {
      if (!listening && serverThread == null)
        return;

      listening = false;

      if (serverSocket != null) {
        try {
          serverSocket.close();
        }
        catch (IOException ex) { }
      }
      SocketUtils.wake(lock);

      if (blockCloseCall)
        while (serverThread != null)
          waitForEvents();
    }
  }
  
  protected void listenLoop() {
    // Setting this flag releases the wait in setListening.
    listening = true;

    while (listening) {
      synchronized (lock) {
        if (!listening)
          break;
      }

      // Once stop() closes the socket, accept fails with an IOException and the loop rechecks
      // listening.
      try {
        Socket socket = serverSocket.accept();
        synchronized (lock) {
          // A connection beyond the free slots raises an error event and is closed at once.
          if (hasFreeSlot()) {
            try {
              // A refused socket is closed here. Accepted sockets belong to the subclass from then
              // on.
              if (!acceptSocket(socket)) {
                try {
                  socket.close();
                }
                catch (Exception e) {
                }
              }
              // If acceptSocket turned listening off, the thread clears its state and wakes stop()
              // before returning.
              if (listening) {
                continue;
              }

              serverSocket = null;
              serverThread = null;
              SocketUtils.wake(lock);
              return;
            } catch (Exception ex0) {
              
              try {
                socket.close();
              }
              catch (Exception ex) {
              }
              fireError(0, "Listening error: " + ConnectorException.messageOf(ex0));
              fireException(ex0);
            }
          } else {
            fireError(0, "Out of connection slots.");
            try {
              socket.close();
            }
            catch (Exception ex)
            {
            }

          }

        }

      }
      catch (SocketTimeoutException ex) {
      }
      catch (IOException ex) {

      }
      catch (Exception ex) {
        fireError(0, ConnectorException.messageOf(ex));
      }

    }

    // The socket is cleared and waiters are woken before serverThread is cleared, which is the
    // signal stop() waits for.
    synchronized (lock) {
      serverSocket = null;
      SocketUtils.wake(lock);
    }
		
    serverThread = null;
  }

  protected abstract boolean hasFreeSlot();
  protected abstract boolean acceptSocket(Socket socket);
}
