/*
 * Connects plain client sockets on loopback to a fresh TcpServer for each test and compares the
 * events that Recorder collects, in the order the server raised them. Recorder also replies to the
 * clients, calling sendLine and disconnect from inside onDataIn. Events arrive on the server's
 * threads, so each test waits with await for the last expected event before it compares the whole
 * list. After each test, stop closes every connection and the listener.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The TCP server component on loopback, through its own API and events. */
@Timeout(30)
class TcpServerTest {
	/** Records the events in order; answers "HELO" with a line, and "QUIT" with a line and a disconnect. */
	static class Recorder implements EventSink {
		/**
		 * Written from the server's threads and read from the test thread, so all access goes
		 * through the synchronized add and list.
		 */
		final List<String> events = new ArrayList<>();
		TcpServer server;

		synchronized void add(String event) {
			events.add(event);
		}

		synchronized List<String> list() {
			return new ArrayList<>(events);
		}

		public void onConnectionRequest(String host, int port, boolean[] allow) {
			add("request " + host + " " + allow[0]);
		}

		public void onDataIn(String id, byte[] data, boolean isEOF) {
			String text = new String(data, StandardCharsets.UTF_8);
			// On end of stream only "eof" is recorded and the bytes are dropped. The word checks
			// below need the whole word in one call, so each client sends its word in a single
			// write on loopback.
			add(isEOF ? "eof" : "data " + text);
			if (text.equals("HELO"))
				server.sendLine(id, "250 Hello");
			if (text.equals("QUIT")) {
				server.sendLine(id, "221 Bye");
				server.disconnect(id);
			}
		}

		public void onConnectionStatus(String id, int status, String description) {
			add("status " + status);
		}

		public void onDisconnected(String id, int status, String description) {
			add("disconnected " + status);
		}

		public void onConnectionClosed(String id) {
			add("closed");
		}

		public void onLog(String id, int logType, String message) {
			add("log " + message);
		}
	}

	final Recorder recorder = new Recorder();
	final TcpServer server = new TcpServer(recorder, null);

	TcpServerTest() {
		// The recorder needs the server to send replies, and the server takes the recorder when it
		// is built, so the link is made here once both exist.
		recorder.server = server;
	}

	@AfterEach
	void stop() {
		server.closeAll();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms at most 500 times, about 5 seconds, then asserts once more. A
		// condition that never comes true therefore fails well inside the 30-second timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	int listen() {
		server.setBindHost("127.0.0.1");
		server.setListening(true);
		// Reads back the port the server actually bound, since no test here fixes one.
		return server.getBindPort();
	}

	/** A client on loopback whose reads fail after 5 seconds instead of hanging. */
	static Socket connect(int port) throws java.io.IOException {
		Socket client = new Socket("127.0.0.1", port);
		client.setSoTimeout(5000);
		return client;
	}

	@Test
	void clientSaysHeloGetsReplyAndDisconnects() throws Exception {
		int port = listen();
		assertTrue(port > 0);
		try (Socket client = connect(port)) {
			client.getOutputStream().write("HELO".getBytes(StandardCharsets.UTF_8));
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("250 Hello", in.readLine());
		}
		// Closing the client ends the stream, and the remaining events follow on the server's
		// threads, so the list is compared only once "closed" is in it.
		await(() -> recorder.list().contains("closed"));
		// With no allowed-clients list the request is allowed, and the close raises status, then
		// disconnected, then closed.
		assertEquals(List.of("request 127.0.0.1 true", "data HELO", "eof", "status 0", "disconnected 0", "closed"), recorder.list());
		assertTrue(server.getConnections().isEmpty());
	}

	@Test
	void serverRepliesThenDisconnects() throws Exception {
		try (Socket client = connect(listen())) {
			client.getOutputStream().write("QUIT".getBytes(StandardCharsets.UTF_8));
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("221 Bye", in.readLine());
			assertNull(in.readLine());
		}
		await(() -> recorder.list().contains("closed"));
		// Index 0 holds the request entry, so subList(1, 6) covers the five events after it.
		assertEquals(List.of("data QUIT", "eof", "status 0", "disconnected 0", "closed"), recorder.list().subList(1, 6));
	}

	@Test
	void allowedClientsRefuseOthersAndResolveNames() throws Exception {
		int port = listen();
		server.setAllowedClients("10.*, 192.168.?.1");
		try (Socket client = connect(port)) {
			assertEquals(-1, client.getInputStream().read());
		}
		assertEquals(List.of("request 127.0.0.1 false"), recorder.list());

		// A name in the list is compared by the addresses it resolves to.
		server.setAllowedClients("10.*,localhost");
		try (Socket client = connect(port)) {
			client.getOutputStream().write("HELO".getBytes(StandardCharsets.UTF_8));
			assertEquals("250 Hello", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
		}
		assertEquals("request 127.0.0.1 true", recorder.list().get(1));
	}

	@Test
	void busyPortIsSkippedWithinTheRange() throws Exception {
		try (ServerSocket busy = new ServerSocket()) {
			busy.bind(new java.net.InetSocketAddress("127.0.0.1", 0));
			int first = busy.getLocalPort();
			// Sets a port range that starts at the busy port. If that port is 50000, the range is
			// 50000-50020: binding 50000 fails and is logged, and a later port in the range is
			// used.
			server.setLocalHost(first + "-" + (first + 20));
			int port = listen();
			assertTrue(port > first && port <= first + 20, "bound " + port + " after busy " + first);
			assertTrue(recorder.list().get(0).startsWith("log 0: Could not bind server socket"), recorder.list().toString());
			try (Socket client = connect(port)) {
				assertTrue(client.isConnected());
			}
		}
	}

	@Test
	void closeAllLeavesNoConnectionOpen() throws Exception {
		int port = listen();
		Socket a = connect(port);
		Socket b = connect(port);
		try {
			// Both clients must be registered before closeAll runs, so that it has two connections
			// to close.
			await(() -> server.getConnections().size() == 2);
			server.closeAll();
			assertTrue(server.getConnections().isEmpty());
			assertTrue(server.closingConnections.isEmpty());
			assertFalse(server.isListening());
			assertEquals(-1, a.getInputStream().read());
			assertEquals(-1, b.getInputStream().read());
			await(() -> recorder.list().stream().filter("closed"::equals).count() == 2);
		}
		finally {
			a.close();
			b.close();
		}
	}

	@Test
	void settingsByNameReachTheServer() throws Exception {
		// A client beyond MaxConnections is closed at once.
		server.config("maxconnections=1");
		int port = listen();
		try (Socket a = connect(port); Socket b = connect(port)) {
			// The first client holds the only slot, so the second sees end of stream at once.
			assertEquals(-1, b.getInputStream().read());
		}
		// config throws a ConnectorException that carries a code: 126 for IdleTimeout given with
		// an index, and 202 for a name it does not know.
		assertEquals(126, assertThrows(ConnectorException.class, () -> server.config("IdleTimeout[42]=10")).getCode());
		assertEquals(202, assertThrows(ConnectorException.class, () -> server.config("NoSuchSetting")).getCode());
	}
}
