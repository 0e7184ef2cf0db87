/*
 * Checks that a NamedValue under the DirectoryContext AD converts objectGUID and objectSid bytes
 * to their text forms and back again, and that other names, or a value built without a context,
 * keep their raw bytes. decoded builds a value from hex and reads its decoded bytes as UTF-8.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class NamedValueTest {
    private static final DirectoryContext AD = new DirectoryContext(3, true, true);

    private static String decoded(String name, String hex) {
        return new String(new NamedValue(AD, name, HexFormat.of().parseHex(hex), 0).getDecodedValue(), StandardCharsets.UTF_8);
    }

    @Test
    void activeDirectoryGuidAndSidRenderAsTextAndEncodeBack() {
        String guid = "00112233445566778899aabbccddeeff";
        // The first three GUID groups come out byte-reversed (00112233 becomes 33221100, 4455
        // becomes 5544, 6677 becomes 7766), while the last eight bytes keep their order.
        assertEquals("33221100-5544-7766-8899-aabbccddeeff", decoded("objectGUID", guid));
        String sid = "010500000000000515000000dcf4dc3b833d2b46828ba62800020000";
        assertEquals("S-1-5-21-1004336348-1177238915-682003330-512", decoded("objectSid", sid));

        NamedValue value = new NamedValue(AD, "objectSid", null, 0);
        // setEncodedValue takes the text form, and getValue must then return exactly the bytes
        // that the decode started from.
        value.setEncodedValue("S-1-5-21-1004336348-1177238915-682003330-512".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(HexFormat.of().parseHex(sid), value.getValue());
        value = new NamedValue(AD, "objectGUID", null, 0);
        value.setEncodedValue("33221100-5544-7766-8899-aabbccddeeff".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(HexFormat.of().parseHex(guid), value.getValue());

        // Without a converting context, and for other names, the bytes stay as they are.
        assertEquals("0011", HexFormat.of().formatHex(new NamedValue("objectGUID", HexFormat.of().parseHex("0011"), 0).getDecodedValue()));
        // A name other than objectGUID or objectSid passes through unchanged, so the bytes 636e
        // read as cn.
        assertEquals("cn", decoded("name", "636e"));
    }
}
