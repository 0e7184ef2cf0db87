/*
 * Exercises the driver's media uploads over JDBC against the Graph API server held in graph. The
 * procedure calls UploadPhoto and UploadVideo are tested directly, and so is INSERT INTO Posts on
 * a connection with UploadLinkedMedia=true, where the post's Link is uploaded as a photo or video
 * and attached through ObjectId. writePng gives each test a fresh one-pixel PNG in a temporary
 * directory. Results are read through rows, which yields each row as its columns joined by '|', so
 * tests split on or compare against that form.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** UploadPhoto, UploadVideo and INSERT INTO Posts with UploadLinkedMedia through JDBC, against the Graph API stand-in. */
class MediaUploadTest extends GraphStandInTest {
  @TempDir
  Path dir;
  private Path png;

  @BeforeEach
  void writePng() throws Exception {
    png = dir.resolve("dot.png");
    // A 1x1 RGB image keeps the file tiny; its exact bytes are what the Photos query must later
    // return as a base64 data URL.
    ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
  }

  @Test
  void anUploadedPhotoIsListedInPhotos() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement();
        PreparedStatement upload = c.prepareStatement("EXEC UploadPhoto Target='me', FileSource=?, Caption='A dot'")) {
      upload.setString(1, png.toString());
      List<String> uploaded = rows(upload.executeQuery());
      assertEquals(1, uploaded.size());
      // UploadPhoto returns one row holding two IDs, the photo and the post it was published as;
      // both carry the same 1001_ prefix as the feed's post IDs.
      String[] ids = uploaded.get(0).split("\\|");
      assertTrue(ids[0].matches("1001_\\d+") && ids[1].matches("1001_\\d+"), uploaded.get(0));
      // The expected Source is rebuilt from the file on disk, so the check holds for whatever
      // bytes ImageIO wrote: an uploaded local file is reported as a data URL of its exact
      // content.
      assertEquals(List.of(ids[0] + "|A dot|data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(png))),
          rows(st.executeQuery("SELECT ID, Name, Source FROM Photos WHERE Target='me'")));
      // published: the photo's post is on the feed
      assertEquals(List.of(ids[1] + "|A dot"), rows(st.executeQuery("SELECT ID, Message FROM Posts WHERE Target='me' LIMIT 1")));
    }
  }

  @Test
  void uploadingAFileThatDoesNotExistFails() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // a path shorter than "file://" too
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC UploadPhoto FileSource='no.png'"));
      // A message of the form 'path (' is how a failed file open reads, so the missing file is
      // detected when opening it rather than by a driver check.
      assertTrue(e.getMessage().startsWith("no.png ("), e.getMessage());
      // With neither FileSource nor URL, the driver refuses with its own validation message.
      e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC UploadPhoto Caption='nothing'"));
      assertEquals("Either the URL or the Filesource needs to be specified to upload photos.", e.getMessage());
    }
    // An empty request log shows that both failures happen before any HTTP call reaches the
    // server.
    assertTrue(graph.requests().isEmpty());
  }

  @Test
  void linksAreSentAsUrlForPhotosAndAsFileUrlForVideos() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // Publish='false' leaves the second column null, because no post is created for the photo.
      String photo = rows(st.executeQuery("EXEC UploadPhoto URL='https://example.com/a.png', Publish='false'")).get(0);
      assertTrue(photo.matches("1001_\\d+\\|null"), photo);
      // For a URL upload, Source is the URL itself rather than a data URL.
      assertEquals(List.of(photo.replace("|null", "") + "|https://example.com/a.png"), rows(st.executeQuery("SELECT ID, Source FROM Photos WHERE Target='me'")));
      // UploadVideo returns a single ID, which Videos then lists with its Description and the URL
      // as Source.
      String video = rows(st.executeQuery("EXEC UploadVideo URL='https://example.com/a.mp4', Title='Clip', Description='A clip'")).get(0);
      assertEquals(List.of(video + "|A clip|https://example.com/a.mp4"), rows(st.executeQuery("SELECT ID, Description, Source FROM Videos WHERE Target='me'")));
    }
  }

  @Test
  void aPostWithALocalLinkAttachesItsPhotoUploadedUnpublished() throws Exception {
    try (Connection c = connect("UploadLinkedMedia=true;"); Statement st = c.createStatement()) {
      insertLink(c, png.toString());
      // SCOPE_IDENTITY gives the ID of the post just inserted, which must be the one holding the
      // uploaded photo.
      String post = rows(st.executeQuery("SELECT SCOPE_IDENTITY()")).get(0);
      String photo = rows(st.executeQuery("SELECT ID FROM Photos WHERE Target='me'")).get(0);
      // the post holds the photo, which has no post of its own: the one before is the data file's newest
      assertEquals(List.of(post + "|Look|" + photo, "1001_1|Opening day at the bakery!|null"),
          rows(st.executeQuery("SELECT ID, Message, ObjectId FROM Posts WHERE Target='me' LIMIT 2")));
    }
  }

  /** INSERT INTO Posts (Message, Link) VALUES ('Look', link). */
  private static void insertLink(Connection c, String link) throws SQLException {
    try (PreparedStatement insert = c.prepareStatement("INSERT INTO Posts (Message, Link) VALUES ('Look', ?)")) {
      insert.setString(1, link);
      insert.executeUpdate();
    }
  }

  @Test
  void aPostKeepsAWebPageLinkAndAttachesThePhotoOfAPngLink() throws Exception {
    try (Connection c = connect("UploadLinkedMedia=true;"); Statement st = c.createStatement()) {
      // The kind of each link decides the outcome: the page link stays a plain Link, while the
      // photo link becomes an uploaded photo attached by ObjectId.
      insertLink(c, graph.url() + "/media/page");
      insertLink(c, graph.url() + "/media/photo");
      String[] photo = rows(st.executeQuery("SELECT ID, Source FROM Photos WHERE Target='me'")).get(0).split("\\|");
      assertEquals(graph.url() + "/media/photo", photo[1]);
      // Newest first: the second insert, the photo post, leads with ObjectId set and Link null;
      // the page post keeps its Link and has no ObjectId.
      assertEquals(List.of("Look|" + photo[0] + "|null", "Look|null|" + graph.url() + "/media/page"),
          rows(st.executeQuery("SELECT Message, ObjectId, Link FROM Posts WHERE Target='me' LIMIT 2")));
    }
  }

  @Test
  void aPostWithALinkToAnMp4UploadsItAsAVideo() throws Exception {
    // The reply body for /clip; the link has no file extension, so the test relies on the driver
    // to upload what it serves as a video.
    byte[] mp4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
    // Port 0 takes any free port, and this server is separate from graph, so the media link lies
    // outside the Graph API URL.
    HttpServer clip = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    clip.createContext("/clip", x -> { x.sendResponseHeaders(200, mp4.length); x.getResponseBody().write(mp4); x.close(); });
    clip.start();
    try (Connection c = connect("UploadLinkedMedia=true;"); Statement st = c.createStatement()) {
      String link = "http://127.0.0.1:" + clip.getAddress().getPort() + "/clip";
      insertLink(c, link);
      assertEquals(List.of(link), rows(st.executeQuery("SELECT Source FROM Videos WHERE Target='me'")));
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      clip.stop(0);
    }
  }
}
