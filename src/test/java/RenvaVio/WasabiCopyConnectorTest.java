/*
 * Runs WasabiCopyConnector against an in-memory S3Server on a free loopback port. Before each test
 * the server is seeded with photos/a.jpg and photos/c.jpg, and afterwards it is stopped.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.S3Server;

class WasabiCopyConnectorTest {
  /**
   * The same key pair is given to the server and to every connector.
   */
  private static final String KEYS = "AKTEST:test/secret";
  private S3Server server;

  @BeforeEach
  void start() throws Exception {
    server = new S3Server(0, KEYS);
    server.start();
    server.put("photos", "a.jpg", bytes("A"));
    server.put("photos", "c.jpg", bytes("C"));
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  private WasabiCopyConnector connect(Object owner) {
    WasabiCopyConnector c = new WasabiCopyConnector(owner, KEYS);
    c.config("URL=http://127.0.0.1:" + server.port());
    return c;
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void renameMovesTheObjectAndTellsTheOwner() {
    List<String> events = new ArrayList<>();
    TransferListener owner = new TransferListener() {
      public void onPartProgress(int bytesTransferred, int totalBytes, boolean[] chunks) {
        events.add("progress " + totalBytes);
      }

      public void onObjectEvent(int eventType, String eventName, String lastModified, long objectSize,
                                String createdDate, String variant, String encryption) {
        events.add(eventName + " " + objectSize);
      }
    };
    // Only the source names the bucket, so the destination lands in that same bucket. The source
    // is removed, which makes this copy act as a rename.
    connect(owner).copy("photos/a.jpg", "b.jpg");
    assertNull(server.get("photos", "a.jpg"));
    assertArrayEquals(bytes("A"), server.get("photos", "b.jpg"));
    // The owner gets one progress report with total 0, then an object event named after the
    // destination with size 1, the single byte "A".
    assertEquals(List.of("progress 0", "b.jpg 1"), events);
  }

  @Test
  void withoutOverwriteAnExistingDestinationStays() {
    WasabiCopyConnector c = connect(new Object());
    assertEquals("", c.config("OverwriteOnRename=false"));
    // 409 when the destination exists, and neither object changes.
    ConnectorException e = assertThrows(ConnectorException.class, () -> c.copy("photos/a.jpg", "c.jpg"));
    assertEquals(409, e.getCode());
    assertArrayEquals(bytes("C"), server.get("photos", "c.jpg"));
    assertArrayEquals(bytes("A"), server.get("photos", "a.jpg"));
    // reset restores the default, and config with no "=" returns the current value.
    c.reset();
    assertEquals("true", c.config("OverwriteOnRename"));
  }

  @Test
  void amazonOnlySettingIsRefused() {
    ConnectorException e = assertThrows(ConnectorException.class, () -> connect(null).config("StorageClass=GLACIER"));
    assertEquals(202, e.getCode());
    // The message names the refused setting.
    assertEquals("Unknown config property name \"StorageClass\".", e.getMessage());
  }
}
