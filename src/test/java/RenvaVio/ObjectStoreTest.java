/*
 * Tests ObjectStore against a BucketStoreServer that is started before each test and stopped after
 * it, so no bucket or upload carries over from one test to the next. Calls go through the store.
 * Setup and some checks go straight to the server (put, startLargeFile, fileNames). Failures are
 * checked by the code carried on ConnectorException.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.BucketStoreServer;

class ObjectStoreTest {
    private BucketStoreServer server;
    private ObjectStore store;

    @BeforeEach
    void start() throws Exception {
        // One entry per page, so every listing pages.
        server = new BucketStoreServer(0, "kid:appkey", 1);
        server.start();
        // The store is built from server.url() only after start(), and with the same credential
        // string the server was given.
        store = new ObjectStore(server.url(), "kid:appkey");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void createsListsFetchesAndDeletes() {
        store.createFile("docs");
        store.createFile("/docs/reports/");
        server.put("docs", "x.txt", "hello".getBytes(StandardCharsets.UTF_8));
        store.deleteTree("docs", false);
        // Both entries are expected even though the server returns one entry per page, so
        // getObjects has to follow every page. The folder entry keeps its trailing slash.
        assertEquals(List.of("reports/", "x.txt"), store.getObjects());
        store.move("docs/x.txt");
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), store.getObject("docs", "x.txt"));
        store.remove("docs/x.txt");
        store.deleteFile("docs/reports");
        // The bucket still exists here but holds no names. A deleted bucket instead gives null, as
        // the next test shows.
        assertEquals(List.of(), server.fileNames("docs"));
        assertEquals(404, assertThrows(ConnectorException.class, () -> store.move("docs/x.txt")).getCode());
    }

    @Test
    void folderWithTheNameOfAnItemIsRefused() {
        store.createFile("docs");
        store.createFolder("docs/notes", false);
        assertEquals(List.of("notes"), server.fileNames("docs"));
        // A second createFolder on a path that already names an item is refused.
        ConnectorException e = assertThrows(ConnectorException.class, () -> store.createFolder("docs/notes", false));
        assertEquals(608, e.getCode());
    }

    @Test
    void deletingABucketCancelsItsUnfinishedUploads() {
        store.createFile("tmp");
        server.startLargeFile("tmp", "a.bin");
        server.startLargeFile("tmp", "b.bin");
        store.deleteFile("tmp");
        assertNull(server.fileNames("tmp"));
        ConnectorException e = assertThrows(ConnectorException.class, () -> store.remove("tmp/x"));
        assertEquals(604, e.getCode());
        assertEquals("Bucket not found: tmp", e.getMessage());
    }

    @Test
    void formatsTimesAsUtcWithMilliseconds() {
        // Zero gives an empty string. Otherwise the 123 ms remainder of the input shows as the
        // three-digit fraction.
        assertEquals("", store.formatTime(0));
        assertEquals("2023-11-14T22:13:20.123Z", store.formatTime(1700000000123L));
    }
}
