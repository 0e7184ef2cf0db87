/*
 * Static helpers with no shared state. They read a server socket's bound port and address, resolve
 * host names, and wake every thread waiting on a lock.
 */
package RenvaVio;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Helpers of the socket components: the bound address of a server socket, host resolution, and
 * waking the threads that wait on a component's lock.
 */
final class SocketUtils {
	private SocketUtils() {
	}

	static int getLocalPort(ServerSocket socket) {
		// Gives -1 for a null socket, the same value an unbound ServerSocket reports.
		return (socket == null) ? -1 : socket.getLocalPort();
	}

	static String getLocalAddress(ServerSocket socket) {
		// Gives an empty string for a null socket or one without a bound address, so callers never
		// get null.
		return (socket == null || socket.getInetAddress() == null) ? "" : socket.getInetAddress().getHostAddress();
	}

	/** The address of this machine's name, or the loopback address when the name does not resolve. */
	static String getDefaultLocalHost() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/** The first address of a host, preferring an IPv6 one when ipv6 is set. */
	static InetAddress resolveAddress(String host, boolean ipv6) throws UnknownHostException {
		// getAllByName either throws or returns at least one address, so the fallback to the first
		// entry always has one.
		InetAddress[] addresses = InetAddress.getAllByName(host);
		// The loop returns the first address of the wanted family. For example, with ipv6 false
		// and the addresses [v6, v4], it gives the v4 one; when no address matches, it falls back
		// to the first.
		for (InetAddress address : addresses)
			if (ipv6 == (address instanceof java.net.Inet6Address))
				return address;
		return addresses[0];
	}

	static void wake(Object lock) {
		// notifyAll must run while holding the lock's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
