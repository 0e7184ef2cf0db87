/*
 * Declares the three events a server raises. The array parameters let the listener pass values
 * back, because the listener writes into the elements of the caller's array.
 */
package RenvaVio;

/**
 * The protocol-level events of a server built on TcpServer: status text, and each request and
 * result, which the listener may cancel or change through the arrays.
 */
public interface ServerCallbacks {
	void onStatus(String connectionID, String status);

	void onRequest(String connectionID, byte[] requestHeaders, String scriptMethod, String method, String uri, boolean[] cancel);

	void onResult(String connectionID, String statusLine, String headers, int[] statusCodeAndCancel, String[] scriptMethod, String[] method, String[] uri);
}
