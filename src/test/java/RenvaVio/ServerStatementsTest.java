/*
 * Covers three server-side paths. UseDatabaseHandler answers USE on a ClientConnection with MySQL
 * OK or error packets and changes the session's database only to a listed one. Parsed ALTER
 * statements print with their secrets masked. An UPDATEGRAM runs as an insert when
 * allowupdategrams=true is set. CursorQuery builds DELETE or UPDATE text from its before and after
 * images, with numbered parameters.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** USE on a server session, ALTER text, and updategrams. */
class ServerStatementsTest {
    @TempDir
    Path dir;

    private static StatementBase parse(String sql) {
        // Parses the text and takes the statement of the first piece that SqlScanner.split
        // returns.
        return SqlScanner.split(sql, null)[0].getStatement();
    }

    /** A MySQL packet: the 3-byte length, sequence id 1, then the payload bytes and text. */
    private static byte[] packet(int[] head, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b : head) out.write(b);
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        byte[] payload = out.toByteArray();
        out.reset();
        // Only the low byte of the length is written, so a payload must stay under 256 bytes. For
        // example, 7 head bytes plus "Database Changed." (17 bytes) give 24, a header of 0x18 0 0
        // 1.
        out.writeBytes(new byte[] { (byte) payload.length, 0, 0, 1 });
        out.writeBytes(payload);
        return out.toByteArray();
    }

    @Test
    void useSwitchesTheSessionsDatabaseOnlyToAListedOne() throws Exception {
        ServerAdapter server = new ServerAdapter(new Logger(dir.resolve("log.txt").toString(), 2), "Facebook", "Other");
        ClientConnection session = new ClientConnection("s1", server, "Facebook", "Other");
        UseDatabaseHandler handler = new UseDatabaseHandler(server, session);

        // "other" matches the listed "Other", and the session keeps the listed spelling.
        Response ok = handler.executeUse((UseCommand) parse("USE other"));
        assertEquals("Other", session.getState().database);
        // An OK packet: marker 0x00, zero affected rows, zero insert id, status flags 0x0002 in
        // little-endian, zero warnings, then the message.
        assertArrayEquals(packet(new int[] { 0x00, 0, 0, 0x02, 0, 0, 0 }, "Database Changed."), ok.getBytes());

        Response error = handler.executeUse((UseCommand) parse("USE Nope"));
        assertEquals("Other", session.getState().database);
        // An error packet: marker 0xFF, error code 0x0419 (1049) in little-endian, '#' and SQL
        // state 42000, then the text. The session's database stays "Other".
        assertArrayEquals(packet(new int[] { 0xFF, 0x19, 0x04 }, "#42000Unknown database 'Nope'."), error.getBytes());
        // The failed USE is also written to the server's log file.
        assertTrue(Files.readString(dir.resolve("log.txt")).contains("USE Nope"));
    }

    @Test
    void alterStatementsAreWrittenWithTheirSecretsMasked() throws Exception {
        // The quoted password is masked and the unquoted value 1 is printed quoted.
        assertEquals("ALTER USER bob IDENTIFIED BY '*****'", parse("ALTER USER bob IDENTIFIED BY 'pw'").toString());
        // Inside DBURL, the values of OAuthAccessToken and password are masked while Timeout keeps
        // its value.
        assertEquals("ALTER DATABASE IF EXISTS db a = '1', DBURL = 'jdbc:facebook:OAuthAccessToken=*****;Timeout=30; password=*****'",
                parse("ALTER DATABASE IF EXISTS db a = 1, DBURL = 'jdbc:facebook:OAuthAccessToken=abc;Timeout=30; password=x'").toString());
        try (Connection c = DriverManager.getConnection("jdbc:facebook:"); Statement st = c.createStatement()) {
            // The driver refuses ALTER USER, and even its error message carries the masked text.
            assertEquals("This kind of statement is not supported: ALTER USER bob IDENTIFIED BY '*****'",
                    assertThrows(SQLException.class, () -> st.execute("ALTER USER bob IDENTIFIED BY 'pw'")).getMessage());
        }
    }

    @Test
    void anUpdategramRunsAsTheInsertItStandsFor() throws Exception {
        // The POST branch pushes a row only for Name Dee and Age 40. An update count of 1
        // therefore shows that the updategram reached the script as an insert with exactly those
        // values.
        Files.writeString(dir.resolve("notes.rsd"), "<rsb:script>"
                + "<rsb:info title=\"Notes\"><attr name=\"Name\" xs:type=\"string\" key=\"true\"/><attr name=\"Age\" xs:type=\"int\"/></rsb:info>"
                + "<rsb:script method=\"POST\"><rsb:equals attr=\"Name\" value=\"Dee\"><rsb:equals attr=\"Age\" value=\"40\">"
                + "<rsb:set attr=\"row.Name\" value=\"[_input.Name]\"/><rsb:push item=\"row\"/>"
                + "</rsb:equals></rsb:equals></rsb:script></rsb:script>");
        String updategram = "UPDATEGRAM notes AFTER (Name = 'Dee', Age = 40)";
        try (Connection c = DriverManager.getConnection("jdbc:facebook:Location=" + dir + ";allowupdategrams=true;");
                Statement st = c.createStatement()) {
            assertEquals(1, st.executeUpdate(updategram));
        }
        // Without allowupdategrams the same text is rejected, and the message ends with the
        // statement.
        try (Connection c = DriverManager.getConnection("jdbc:facebook:Location=" + dir + ";"); Statement st = c.createStatement()) {
            assertEquals("Invalid statement for the command type specified. " + updategram,
                    assertThrows(SQLException.class, () -> st.executeUpdate(updategram)).getMessage());
        }
    }

    private static String params(CursorQuery q) {
        StringBuilder sb = new StringBuilder();
        // Each extra parameter prints as name=value, followed by a single quote when it is quoted.
        for (QueryParameter p : q.extraParams) sb.append(p.name).append('=').append(p.value).append(p.quoted ? "'" : "").append(' ');
        return sb.toString().trim();
    }

    @Test
    void cursorQueryPicksTheStatementFromTheImagesItHas() throws Exception {
        CursorQuery before = new CursorQuery();
        before.hasPrefix = true;
        before.suffix = "dbo";
        before.baseName = "Posts";
        before.beforeParams.add(new QueryParameter("\"ID\"", "1", false));
        // Only a before image gives DELETE. hasPrefix with suffix "dbo" qualifies the table, and
        // the quoted "ID" is written bare.
        assertEquals("DELETE FROM dbo.Posts WHERE ID = @_0", before.build());
        assertEquals("_0=1", params(before));

        CursorQuery both = new CursorQuery();
        both.baseName = "Posts";
        both.beforeParams.add(new QueryParameter("Name", "a", true));
        both.beforeParams.add(new QueryParameter("ID", "1", false));
        both.afterParams.add(new QueryParameter("Name", "b", true));
        both.afterParams.add(new QueryParameter("ID", "1", false));
        // Both images give UPDATE. Name changes from a to b and appears in SET, while ID, equal in
        // both images, does not. SET takes _0 and the WHERE columns take _1 and _2 in before
        // order.
        assertEquals("UPDATE Posts SET Name = @_0 WHERE (Name = @_1 AND ID = @_2)", both.build());
        assertEquals("_0=b' _1=a' _2=1", params(both));

        // With neither image, build throws.
        assertEquals("Unable to execute command: either 'after' or 'before' must be present.",
                assertThrows(Exception.class, () -> new CursorQuery().build()).getMessage());
    }
}
