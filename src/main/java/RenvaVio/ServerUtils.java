/*
 * Static helpers for the TCP server: thin wrappers over raw Hashtable calls, the remote address
 * and port of a socket, and turning a host name into its addresses as text.
 */
package RenvaVio;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Helpers of the TCP server: its connection tables, the peer of a socket, and host name lookup.
 */
final class ServerUtils {
	private ServerUtils() {
	}

	/**
	 * The table wrappers call Hashtable directly, so they keep its rule that null keys and values
	 * are rejected.
	 */
	static int size(Hashtable table) {
		return table.size();
	}

	static Iterator keyIterator(Hashtable table) {
		return table.keySet().iterator();
	}

	static void put(Hashtable table, Object key, Object value) {
		table.put(key, value);
	}

	static Object get(Hashtable table, Object key) {
		return table.get(key);
	}

	/** The peer's IP address in text form, e.g. "127.0.0.1". */
	static String remoteHost(Socket socket) {
		return socket.getInetAddress().getHostAddress();
	}

	static int remotePort(Socket socket) {
		return socket.getPort();
	}

	/** The IP addresses of a host name in text form; none when the name does not resolve. */
	static String[] parseAddresses(String host) {
		try {
			// A name can resolve to several addresses, for example one IPv4 and one IPv6, and all
			// are returned in the resolver's order.
			InetAddress[] addresses = InetAddress.getAllByName(host);
			String[] result = new String[addresses.length];
			for (int i = 0; i < addresses.length; i++)
				result[i] = addresses[i].getHostAddress();
			return result;
		}
		catch (Exception e) {
			// Any failure, such as an unknown host, yields an empty array instead of an exception,
			// so callers must check the length.
			return new String[0];
		}
	}
}
