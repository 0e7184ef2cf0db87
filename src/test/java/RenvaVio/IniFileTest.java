/*
 * Checks that IniFile loads a file with a leading comment and two sections, and finds sections and
 * keys without regard to case. Changes are written back with saveSafely, which leaves no
 * app.ini.tmp behind, and are read back through LocalFileService. A missing file raises
 * CsvException from either load method.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {
    @TempDir
    Path dir;

    @Test
    void twoSectionsAreReadChangedSavedAndReadBack() throws Exception {
        Path file = Files.writeString(dir.resolve("app.ini"),
            "; settings\r\n[Main]\r\nUser = bob\r\nPath=\"C:\\\\data\"\r\n\r\n[Proxy]\r\nHost=localhost\r\nPort=8080\r\n");
        IniFile ini = IniFile.loadSafely(file.toString());
        // The null entry is the section before any header, which holds the comment line.
        assertEquals(Arrays.asList(null, "Main", "Proxy"), ini.listSections());
        assertEquals("bob", ini.getValue("main", "USER"));
        // The quoted value's doubled backslash reads back as a single one.
        assertEquals("C:\\data", ini.getValue("Main", "Path"));
        assertEquals(Arrays.asList("Host", "Port"), ini.getKeys("proxy"));

        ini.setValue("Proxy", "Port", "3128");
        // A leading space, a semicolon, a tab, quotes and U+0085 force quoting; they are saved as
        // \t, \" and \x0085 escapes.
        ini.setValue("Main", "Note", " a;b\t\"c\"\u0085");
        ini.removeValue("Main", "User");
        // Setting null in a missing section adds nothing: the sections read back are still Main
        // and Proxy.
        ini.setValue("Nope", "k", null);
        ini.saveSafely(file.toString());
        assertFalse(Files.exists(dir.resolve("app.ini.tmp")));
        assertTrue(Files.readString(file).contains("Note=\" a;b\\t\\\"c\\\"\\x0085\""));

        IniFile back = IniFile.load(new LocalFileService(), file.toString());
        assertEquals(Arrays.asList(null, "Main", "Proxy"), back.listSections());
        assertEquals("3128", back.getValue("Proxy", "port"));
        assertEquals(" a;b\t\"c\"\u0085", back.getValue("Main", "Note"));
        assertFalse(back.hasKey("Main", "User"));
        // The saved file uses \n line endings, drops the blank line, changes Port in place and
        // adds Note at the end of Main.
        assertEquals("; settings\n[Main]\nPath=\"C:\\\\data\"\nNote=\" a;b\\t\\\"c\\\"\\x0085\"\n[Proxy]\nHost=localhost\nPort=3128\n",
            Files.readString(file));
    }

    @Test
    void missingFileIsTheOperationError() {
        assertThrows(CsvException.class, () -> IniFile.load(dir.resolve("none.ini").toString()));
        assertThrows(CsvException.class, () -> IniFile.load(new LocalFileService(), dir.resolve("none.ini").toString()));
    }
}
