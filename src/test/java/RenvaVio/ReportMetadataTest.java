/*
 * Checks that ReportMetadata writes and reads HTTP/2 SETTINGS frames. Each frame has a 9-byte
 * header (24-bit payload length, type 0x04, flags, stream id 0) followed by 6-byte entries: a
 * 16-bit identifier and a 32-bit value.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class ReportMetadataTest {
    @Test
    void writesAndReadsHttp2SettingsFrames() {
        ReportMetadata settings = new ReportMetadata();
        settings.setCount(100);
        settings.setOffset(65535);
        // Length 0x0c = 12 bytes is two entries: identifier 3 with 100 (0x64) from setCount, and
        // identifier 4 with 65535 from setOffset.
        assertEquals("00000c040000000000" + "000300000064" + "00040000ffff", HexFormat.of().formatHex(settings.serialize()));

        ReportMetadata ack = new ReportMetadata();
        ack.setFlag();
        // setFlag sets flags to 0x01 with an empty payload, so the length is 0.
        assertEquals("000000040100000000", HexFormat.of().formatHex(ack.serialize()));

        ReportMetadata read = new ReportMetadata();
        // Length 0x12 = 18 bytes is three entries. Identifier 1 feeds getId and identifier 5 feeds
        // getLimit. Identifier 9 raises no error. With no identifier 3 present, getCount stays -1.
        read.deserialize(HexFormat.of().parseHex("000012040000000000" + "000100001000" + "000900000001" + "000500004000"));
        assertEquals(4096, read.getId());
        assertEquals(16384, read.getLimit());
        assertEquals(-1, read.getCount());
    }
}
