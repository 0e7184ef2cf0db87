package RenvaVio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.S3Server;

class WasabiCopyConnectorTest {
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
    connect(owner).copy("photos/a.jpg", "b.jpg");
    assertNull(server.get("photos", "a.jpg"));
    assertArrayEquals(bytes("A"), server.get("photos", "b.jpg"));
    assertEquals(List.of("progress 0", "b.jpg 1"), events);
  }

  @Test
  void withoutOverwriteAnExistingDestinationStays() {
    WasabiCopyConnector c = connect(new Object());
    assertEquals("", c.config("OverwriteOnRename=false"));
    ConnectorException e = assertThrows(ConnectorException.class, () -> c.copy("photos/a.jpg", "c.jpg"));
    assertEquals(409, e.getCode());
    assertArrayEquals(bytes("C"), server.get("photos", "c.jpg"));
    assertArrayEquals(bytes("A"), server.get("photos", "a.jpg"));
    c.reset();
    assertEquals("true", c.config("OverwriteOnRename"));
  }

  @Test
  void amazonOnlySettingIsRefused() {
    ConnectorException e = assertThrows(ConnectorException.class, () -> connect(null).config("StorageClass=GLACIER"));
    assertEquals(202, e.getCode());
    assertEquals("Unknown config property name \"StorageClass\".", e.getMessage());
  }

  @Test
  void signatureMatchesTheAwsExample() {
    // The GET Object example of the AWS Signature V4 documentation.
    TreeMap<String, String> h = new TreeMap<>();
    h.put("host", "examplebucket.s3.amazonaws.com");
    h.put("range", "bytes=0-9");
    h.put("x-amz-content-sha256", "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855");
    h.put("x-amz-date", "20130524T000000Z");
    assertEquals("AWS4-HMAC-SHA256 Credential=AKIAIOSFODNN7EXAMPLE/20130524/us-east-1/s3/aws4_request,"
        + "SignedHeaders=host;range;x-amz-content-sha256;x-amz-date,"
        + "Signature=f0e8bdb87c964420e857bd35b5d6ed310bd44f0170aba48dd91039c6036bdb41",
      CloudStorageBase.authorization("GET", "/test.txt", "", h, "AKIAIOSFODNN7EXAMPLE",
        "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY", "us-east-1"));
  }
}
