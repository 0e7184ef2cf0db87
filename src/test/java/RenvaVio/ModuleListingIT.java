/*
 * An integration test that runs against the packaged jar. It finds the jar FacebookDriver was
 * loaded from, then queries rsbListConnectors through a ScriptLibraryTest connection. It checks
 * that the returned row's library, connector, title, version and keywords derive from that jar's
 * name and manifest. It also checks that an unknown connector yields no rows, that formatters name
 * the same library, and that a jar with no manifest, passed as assembly, still yields a row.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The module listing, run after the package phase with the driver loaded from its own jar. */
class ModuleListingIT {
  @TempDir
  Path location;

  @Test
  void theModuleListingGivesTheDriversJarWithItsManifestFields() throws Exception {
    // The code source is the jar only when the tests run after packaging; from a classes directory
    // the next assertion fails.
    File jar = new File(FacebookDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    assertTrue(jar.getName().endsWith(".jar"), jar.getPath());
    try (Connection c = ScriptLibraryTest.connect(location); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("EXEC list op='rsbListConnectors'");
      assertTrue(rs.next());
      assertEquals(jar.getName(), rs.getString("rsb:library"));
      // The connector name is the jar name minus its four-character '.jar' suffix.
      assertEquals(jar.getName().substring(0, jar.getName().length() - 4), rs.getString("rsb:connector"));
      assertEquals("Facebook JDBC driver", rs.getString("rsb:Title"));
      // Version is checked indirectly: the jar name must equal the artifact prefix plus the
      // reported version plus '.jar'.
      assertEquals("facebook-jdbc-" + rs.getString("rsb:Version") + ".jar", jar.getName());
      assertEquals("Vendor Corp.", rs.getString("rsb:Company"));
      assertEquals("", rs.getString("rsb:keywords"));
      assertFalse(rs.next());
      assertFalse(st.executeQuery("EXEC list op='rsbListConnectors', connector='zzz'").next());
      // The formatters name the library they come from.
      assertEquals(List.of(jar.getName()), ScriptLibraryTest.column(st.executeQuery("EXEC list op='rsbListFormatters'"), "rsb:library").subList(0, 1));
      // A jar without a manifest is listed with empty fields.
      Path plain = location.resolve("plain.jar");
      // The zip holds one empty entry and no manifest.
      try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(plain))) {
        zip.putNextEntry(new ZipEntry("a.txt"));
      }
      rs = st.executeQuery("EXEC list op='rsbListConnectors', assembly='" + plain + "'");
      assertTrue(rs.next());
      // Concatenating null pins both values in one comparison: Title must be null, while keywords
      // must be the empty string.
      assertEquals("plain.jar " + null + " ", rs.getString("rsb:library") + " " + rs.getString("rsb:Title") + " " + rs.getString("rsb:keywords"));
    }
  }
}
