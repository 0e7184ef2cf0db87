/*
 * Exercises the DER encoders and decoders. It covers subject alternative name and SET OF round
 * trips, the error codes raised for bad lengths, and a composite structure built around a real
 * certificate. It also checks how a SEQUENCE bounds its optional trailing part. Expected bytes are
 * written as spaced hex and turned into arrays by hex.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Asn1Test {
    private static byte[] hex(String text) {
        // Spaces only group the hex digits for reading and are removed before parsing; an odd
        // number of digits makes HexFormat throw.
        return HexFormat.of().parseHex(text.replace(" ", ""));
    }

    @Test
    void subjectAltNamesEncodeAndDecodeToTheSameNames() {
        // Each row holds the tag in hex, the name value and the expected full encoding. The loop
        // encodes the name, compares the bytes, decodes them back and checks that every byte was
        // consumed.
        String[][] names = {{"82", "example.com", "820b6578616d706c652e636f6d"}, {"87", "10.0.0.1", "87040a000001"},
            {"81", "user@example.com", "811075736572406578616d706c652e636f6d"}, {"86", "http://a.b/", "860b687474703a2f2f612e622f"}};
        for (String[] name : names) {
            SubjectAltNameExtension out = new SubjectAltNameExtension();
            out.tag = Integer.parseInt(name[0], 16);
            out.value = name[1];
            byte[] encoded = out.getEncoded();
            assertArrayEquals(hex(name[2]), encoded);
            SubjectAltNameExtension in = new SubjectAltNameExtension();
            assertEquals(encoded.length, in.decode(encoded, 0));
            assertEquals(name[1], in.value);
            // The decoded type is the low four bits of the tag that was encoded.
            assertEquals(out.tag & 0xF, in.type);
        }

        SubjectAltNameExtension upn = new SubjectAltNameExtension();
        // A constructed alternative decodes to the string nested inside it, and its type is 0.
        upn.decode(hex("a021 060a2b060104018237140203 a013 0c11 616c696365406578616d706c652e636f6d"), 0);
        assertEquals("alice@example.com", upn.value);
        assertEquals(0, upn.type);
    }

    @Test
    void badLengthsRaiseTheCodedException() {
        // Code 447 is expected for a length that runs past the end of the input. Code 446 is
        // expected for an oversized length field and for an address value whose length the decoder
        // rejects.
        ExceptionText truncated = assertThrows(ExceptionText.class, () -> new SubjectAltNameExtension().decode(hex("820b6578"), 0));
        assertEquals(447, truncated.getCode());
        ExceptionText tooLong = assertThrows(ExceptionText.class, () -> new SetOfValues().decode(hex("3185ffffffffff"), 0));
        assertEquals(446, tooLong.getCode());
        ExceptionText ipv6 = assertThrows(ExceptionText.class, () -> new SubjectAltNameExtension().decode(hex("8710 00000000000000000000000000000001"), 0));
        assertEquals(446, ipv6.getCode());
    }

    @Test
    void setOfValuesRoundTripsAndRejectsOtherElements() {
        byte[] digestSet = hex("3122 0420 e6c04e687380bc80a3dd319226ec270c6003205ae95386ed7052ad7189220ee3");
        SetOfValues set = new SetOfValues();
        // decode returns the total bytes consumed, header included, and re-encoding reproduces the
        // input exactly; an empty set has its own fixed two-byte encoding.
        assertEquals(36, set.decode(digestSet, 0));
        assertEquals(1, set.size());
        assertArrayEquals(digestSet, set.getEncoded());
        assertArrayEquals(hex("3100"), new SetOfValues().getEncoded());

        // Once an element of another type is in the set, encoding fails with code 222.
        set.elements.add(new OctetString());
        assertEquals(222, assertThrows(ExceptionText.class, set::getEncoded).getCode());
    }

    @Test
    void extendedCertificateRoundTrips() throws Exception {
        // The certificate comes from the first certificate entry of the signed message in a test
        // resource. It is wrapped in an inner SEQUENCE after a version and before an empty set.
        // The outer SEQUENCE adds the algorithm and content bytes that the asserts below check.
        byte[] certificate = SmimeVerifierTest.class.getResourceAsStream("smime-opaque.p7m").readAllBytes();
        ContentInfo message = new ContentInfo();
        message.decode(certificate);
        byte[] cert = ((CertChoice) ((SignedData) message.content).certificates.get(0)).certificate.getEncoded();

        DerOutputBuffer info = new DerOutputBuffer();
        info.append(hex("020100"));
        info.append(cert);
        info.append(hex("3100"));
        info.setTag(0x30);
        DerOutputBuffer whole = new DerOutputBuffer();
        whole.append(info.toByteArray());
        whole.append(hex("300d 06092a864886f70d01010b 0500 0303 00abcd"));
        whole.setTag(0x30);
        byte[] input = whole.toByteArray();

        CompositeDecoder decoder = new CompositeDecoder();
        assertEquals(input.length, decoder.decode(input, 0));
        assertTrue(decoder.decoded);
        assertEquals(0, decoder.firstStage.version.value);
        assertEquals("1.2.840.113549.1.1.11", decoder.secondStage.algorithm.oid);
        assertArrayEquals(hex("abcd"), decoder.thirdStage.contents);
        // Re-encoding must reproduce the input byte for byte, so every stage has to keep what it
        // read.
        assertArrayEquals(input, decoder.getEncoded());
    }

    @Test
    void sequenceTakesItsOptionalPartOnlyFromItsOwnContents() {
        SequenceExtension withOptional = new SequenceExtension();
        // All 12 bytes lie inside the sequence's declared length, so the optional part is taken
        // from its own contents.
        assertEquals(12, withOptional.decode(hex("300a 020105 0401aa 3002 0500"), 0));
        assertTrue(withOptional.decoded && withOptional.optionalPart.isPresent());

        SequenceExtension followedBySibling = new SequenceExtension();
        // The sequence's length ends before the last element, so decoding consumes only its 8
        // bytes and does not take the following sibling as the optional part.
        assertEquals(8, followedBySibling.decode(hex("3006 020105 0401aa 3000"), 0));
        assertTrue(followedBySibling.decoded);
        assertFalse(followedBySibling.optionalPart.isPresent());
    }
}
