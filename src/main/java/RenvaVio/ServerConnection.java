/*
 * Wraps one accepted socket. The constructor takes its output stream. close(true, …) makes the
 * calling thread apply the socket and SSL settings, read until the end of the stream and pass each
 * chunk to the server's onData, then send a final empty chunk. Writes from any thread lock on the
 * current output stream, which open may swap for the SSL stream. When reading stops, the
 * connection raises a closing event, closes the socket, removes itself from the server, raises
 * onClosed and wakes the server's lock. The closing flag separates an expected read failure after
 * a local close from a real error.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One accepted connection of a TcpServer. Its connection thread reads it to its end and hands the
 * data to the server's events; any thread may send on it meanwhile. The settings the server copies
 * to it at accept time apply to its socket when the thread starts.
 */
class ServerConnection extends SocketComponent {
	/** The preferred Diffie-Hellman group size for SSL, in bits. */
	public int dhGroupBits = 1024;

	private TcpServer server;
	private final Object serverLock;
	private final String id;
	/**
	 * Volatile because open replaces the plain socket with the SSL one while other threads may
	 * call disconnect or close.
	 */
	private volatile Socket socket;
	/**
	 * Replaced together with the socket when SSL starts, so writes that begin afterwards are
	 * encrypted.
	 */
	private volatile OutputStream out;
	/**
	 * Set by close before the socket shuts, so the reading thread treats its failed read as a
	 * normal end.
	 */
	private volatile boolean closing = false;

	private int idleTimeout = 0;
	private int connectionTimeout = 0;
	private int maxLineLength = 2048;
	private boolean blocking = true;
	private boolean requireClientAuth = false;
	private byte[] buffer = DEFAULT_BUFFER;
	private String localHost = "";
	private int localPort = -1;
	private ServerSettings settings = null;

	ServerConnection(TcpServer server, Socket socket, Object serverLock, String id) {
		super(server, null);
		this.server = server;
		this.socket = socket;
		this.serverLock = serverLock;
		this.id = id;
		try {
			// The stream is taken now, so data written before the reading thread starts goes out
			// on the plain socket.
			out = socket.getOutputStream();
		}
		catch (IOException e) {
			throw new ConnectorException(e, 0, "Cannot open the connection: " + ConnectorException.messageOf(e));
		}
	}

	/** The connection's own lock, held by its connection thread while it reads. */
	Object getLock() {
		return lock;
	}

	boolean isClosing() {
		return closing;
	}

	public void writeText(String text) throws ConnectorException {
		writeBytes(ByteUtils.toBytes(text));
	}

	public void writeBytes(byte[] bytes) throws ConnectorException {
		// A local copy makes the lock and the write use the same stream, even if open swaps the
		// field in between.
		OutputStream stream = out;
		synchronized (stream) {
			try {
				stream.write(bytes);
			}
			catch (IOException e) {
				throw new ConnectorException(e, 0, "Cannot send data: " + ConnectorException.messageOf(e));
			}
		}
	}

	public void flushOutput(boolean wait) throws ConnectorException {
		OutputStream stream = out;
		synchronized (stream) {
			try {
				stream.flush();
			}
			catch (IOException e) {
				throw new ConnectorException(e, 0, "Cannot send data: " + ConnectorException.messageOf(e));
			}
		}
	}

	/**
	 * Ends the connection gracefully: what was sent is delivered, then the end of data; the
	 * connection closes once the peer closes its side (an SSL connection closes at once).
	 */
	public void disconnect() {
		try {
			// An SSLSocket does not support a half close, so it is closed outright.
			if (socket instanceof SSLSocket)
				close(false, false);
			else
				socket.shutdownOutput();
		}
		catch (IOException e) {
			// If the half close fails, the socket is closed instead, so disconnect always ends the
			// connection.
			close(false, false);
		}
	}

	/**
	 * Closes the connection. With waitForEnd, the calling thread first reads the connection until it
	 * ends (the peer closes it, or disconnect or another close ends it) and raises its events.
	 * With abort, unsent data is dropped and the peer sees a reset.
	 */
	void close(boolean waitForEnd, boolean abort) {
		if (waitForEnd) {
			readToEnd();
			return;
		}
		closing = true;
		try {
			// SO_LINGER with a zero timeout makes close send a reset and drop unsent data.
			if (abort)
				socket.setSoLinger(true, 0);
			socket.close();
		}
		catch (IOException e) {
		}
	}

	private void readToEnd() {
		int code = 0;
		String text = "";
		try {
			open();
			InputStream in = socket.getInputStream();
			// The read block matches the receive buffer setting, or 16384 bytes when that setting
			// is 0.
			byte[] data = new byte[getReceiveBufferSize() > 0 ? getReceiveBufferSize() : 16384];
			int count;
			// read returns -1 only at the end of the stream. A zero count is skipped, and each
			// chunk is copied because the data array is reused on the next read.
			while ((count = in.read(data)) >= 0) {
				if (count > 0)
					server.onData(id, Arrays.copyOf(data, count), false);
			}
			// The empty array with true tells the server that no more data will come.
			server.onData(id, new byte[0], true);
		}
		catch (Exception e) {
			// A read that fails because this side closed the socket is the normal end.
			if (!closing) {
				// An error is reported only when this side did not start the close.
				code = ConnectorException.codeOf(e);
				text = ConnectorException.messageOf(e);
				fireError(code, text);
			}
		}
		// This order runs after both normal and failed ends. Waking serverLock lets a server
		// thread waiting in pause see the removal at once rather than after its timeout.
		server.onConnectionEvent(id, 0, "Closing.");
		close(false, false);
		server.removeConnection(id, code, text);
		server.onClosed(id);
		SocketUtils.wake(serverLock);
	}

	/** Applies the socket settings, and starts SSL when the server handed on an SSL context. */
	private void open() throws IOException {
		socket.setKeepAlive(isKeepAlive());
		// setSoLinger rejects a negative timeout when linger is on, so the value is clamped to 0.
		socket.setSoLinger(getLinger(), Math.max(getLingerTimeout(), 0));
		if (getSendBufferSize() > 0)
			socket.setSendBufferSize(getSendBufferSize());
		if (getReceiveBufferSize() > 0)
			socket.setReceiveBufferSize(getReceiveBufferSize());
		if (sslParams instanceof SSLContext) {
			// The SSL socket is layered over the connected socket, and autoClose true makes
			// closing it close the underlying one. The peer's IP address and port are given as its
			// host.
			SSLSocket ssl = (SSLSocket)((SSLContext)sslParams).getSocketFactory().createSocket(socket, ServerUtils.remoteHost(socket), socket.getPort(), true);
			// With client mode false, this side takes the server role in the handshake.
			ssl.setUseClientMode(isSslClientMode());
			ssl.setNeedClientAuth(requireClientAuth);
			// An empty setting keeps the provider's default suites; otherwise the comma-separated
			// list is split into names.
			if (!PlatformUtils.isEmpty(getSslEnabledCipherSuites()))
				ssl.setEnabledCipherSuites(PlatformUtils.split(getSslEnabledCipherSuites(), ",", true));
			socket = ssl;
			out = ssl.getOutputStream();
		}
	}

	@Override
	public void reportError(int code, String message) {
		// Errors go to the server's log event, tagged with this connection's id.
		server.onLog(id, code, message);
	}

	public int getIdleTimeout() { return idleTimeout; }
	public void setIdleTimeout(int value) { idleTimeout = value; }
	public void setConnectionTimeout(int value) { connectionTimeout = value; }
	public void setMaxLineLength(int value) { maxLineLength = value; }
	public void setBlocking(boolean value) { blocking = value; }
	public void setRequireClientAuth(boolean value) { requireClientAuth = value; }
	public void setBuffer(byte[] value) { buffer = value; }
	public void setLocalHost(String value) { localHost = value; }
	public void setLocalPort(int value) { localPort = value; }
	public void setServer(TcpServer value) { server = value; }
	public void setSettings(ServerSettings value) { settings = value; }
}
