/*
 * Checks digests, a random generator and a block cipher against fixed reference outputs, and
 * checks choosing the default crypto provider by name. Each digest is fed "abc" in two calls, two
 * bytes through update and the last through doFinal, so the state carried between calls is tested
 * too.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CryptoTest {
    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    private static String hex(byte[] value) {
        return HexFormat.of().formatHex(value);
    }

    @Test
    void md5AndSha3Digests() throws Exception {
        Md5Digest md5 = new Md5Digest();
        md5.update(ABC, 0, 2, null, 0);
        md5.doFinal(ABC, 2, 1);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(md5.getHash()));

        String sha3 = "ec01498288516fc926459f58e2c6ad8df9b473cb0fc08c2596da7cf0e49be4b298d88cea927ac7f539f1edf228376d25";
        DefaultSettings first = new DefaultSettings();
        first.update(ABC, 0, 2, null, 0);
        // The copy is taken mid-stream; both finishing with the same byte must give equal hashes,
        // so clone carries the pending state.
        DefaultSettings copy = (DefaultSettings) first.clone();
        first.doFinal(ABC, 2, 1);
        copy.doFinal(ABC, 2, 1);
        assertEquals(sha3, hex(first.getHash()));
        assertEquals(sha3, hex(copy.getHash()));
    }

    @Test
    void isaacGivesTheReferenceOutputOfItsUnseededStart() {
        // Reference ISAAC (randinit without seed), results handed out from index 255 down.
        IsaacRandom random = new IsaacRandom();
        StringBuilder first = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            first.append(String.format("%08x ", random.nextValue()));
        }
        assertEquals("71d71fd2 b54adae7 d4788559 c36129fa 21dc1ea9 3cb879ca d83b237f fa3ce5bd ", first.toString());
        // Drawing the rest of the first 256 values makes the next call come from a newly generated
        // batch.
        for (int i = 8; i < 256; i++) {
            random.nextValue();
        }
        assertEquals(0x01a40b7d, random.nextValue());
        assertEquals(0x926ee0ed, random.nextValue());
        // An empty seed gives that second batch, read from index 255 too.
        random = new IsaacRandom();
        // After seeding with an empty array, the first value equals the first value of the
        // unseeded generator's second batch.
        random.seed(new int[0]);
        assertEquals(0x01a40b7d, random.nextValue());
    }

    @Test
    void ideaEncryptsTheReferenceVector() throws Exception {
        byte[] key = HexFormat.of().parseHex("00010002000300040005000600070008");
        // A single 8-byte block is transformed with the 16-byte key; a 5-byte input is not a whole
        // block and raises CryptoException.
        KeyedCipherStream idea = new KeyedCipherStream(key, null, 8, 16, 0);
        assertEquals("11fbed2b01986de5", hex(idea.transform(HexFormat.of().parseHex("0000000100020003"), 8)));
        assertThrows(CryptoException.class, () -> idea.transform(new byte[5], 5));
    }

    @Test
    void providersAreChosenByName() {
        // The previous default is saved and restored in finally, so other tests keep their
        // provider even when an assertion fails.
        CryptoProvider before = CryptoProvider.getDefaultProvider();
        try {
            CryptoProvider.setDefaultProvider("SUN");
            assertTrue(CryptoProvider.getDefaultProvider().isHashSupported("SHA-256"));
            assertFalse(CryptoProvider.getDefaultProvider().isCipherSupported("NoSuch"));
            ExceptionText e = assertThrows(ExceptionText.class, () -> CryptoProvider.setDefaultProvider("NoSuchProvider"));
            assertEquals(202, e.getCode());
            // An empty name selects the built-in DefaultProvider, while an unknown name throws
            // code 202.
            CryptoProvider.setDefaultProvider("");
            assertTrue(CryptoProvider.getDefaultProvider() instanceof DefaultProvider);
        } finally {
            CryptoProvider.setDefaultProvider(before);
        }
    }
}
