package RenvaVio;

/**
 * The events of a TcpServer, raised on its accept thread (connection requests) and on each
 * connection's thread (everything else). A connection id is the string the server's send,
 * disconnect and settings methods take.
 */
public interface EventSink {
	/** A client asks to connect; set allow[0] to accept or refuse it (it starts as the AllowedClients verdict). */
	void onConnectionRequest(String host, int port, boolean[] allow);

	/** Data arrived on a connection; isEOF marks the peer's end of data, with no bytes. */
	void onDataIn(String connectionID, byte[] data, boolean isEOF);

	/** The status of a connection changed; status 0 means it is closing. */
	void onConnectionStatus(String connectionID, int status, String description);

	/** A connection ended; status 0 is a normal end, else the error code with its description. */
	void onDisconnected(String connectionID, int status, String description);

	/** A connection's socket is closed and the connection is gone from the server. */
	void onConnectionClosed(String connectionID);

	/** A log line of the server ("0") or of a connection, prefixed with that id. */
	void onLog(String connectionID, int logType, String message);
}
