/*
 * Tests SmimeVerifier on two signed samples: a detached multipart message and an opaque signature
 * wrapped as PEM. The caller passes the message headers as the content type, feeds the body
 * through processInput in one or many calls, and then calls finish, which checks the digest.
 * Signed content reaches the output callback, and signers reach the EventListener. Every verifier
 * built through verifier() in one test instance writes to the same content buffer and signers
 * list.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The samples were made with openssl (a self-signed "CN=Test Signer, O=Example" certificate, serial
 * 0x1234): `openssl smime -sign -md sha256` of "Hello S/MIME\n" with its line ends turned into CRLF
 * (smime-signed.eml), and the same with -nodetach -outform DER (smime-opaque.p7m).
 */
class SmimeVerifierTest {
    private static final String HASH = "e6c04e687380bc80a3dd319226ec270c6003205ae95386ed7052ad7189220ee3";
    /**
     * Gathers the bytes that every verifier built by this test instance hands to its output
     * callback.
     */
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    /**
     * Holds one "issuer #serial" entry per onSigner call, the form that the first test compares as
     * a whole list.
     */
    private final Vector<String> signers = new Vector<>();

    private SmimeVerifier verifier(String contentType) {
        EventListener listener = new EventListener() {
            public void onSigner(String issuer, String serialNumber, String subjectKeyId, byte[] certificate) {
                signers.add(issuer + " #" + serialNumber);
            }

            // Warnings are dropped, so they never make a test fail.
            public void onWarning(int code, String message) {
            }
        };
        // The output lambda ignores the last flag and appends every chunk in the order it arrives.
        return new SmimeVerifier(listener, (buffer, offset, length, last) -> content.write(buffer, offset, length), new Vector(), contentType);
    }

    private static byte[] resource(String name) throws Exception {
        // The name is resolved against the RenvaVio package folder on the test classpath. A
        // missing resource gives null here, so readAllBytes throws a NullPointerException.
        return SmimeVerifierTest.class.getResourceAsStream(name).readAllBytes();
    }

    @Test
    void verifiesMultipartSignedMessageAndRejectsTamperedCopy() throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets and getBytes
        // gives back the bytes unchanged.
        String message = new String(resource("smime-signed.eml"), StandardCharsets.ISO_8859_1);
        int split = message.indexOf("\r\n\r\n");
        // The header text keeps the CRLF of its last line (split + 2) and the body starts after
        // the blank line (split + 4). For "A: b\r\n\r\nx", split is 4, the headers are "A: b\r\n"
        // and the body is "x".
        String headers = message.substring(0, split + 2);
        byte[] body = message.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);

        SmimeVerifier verifier = verifier(headers);
        verifier.processInput(body, 0, body.length);
        verifier.finish();
        assertEquals("Hello S/MIME\r\n", content.toString(StandardCharsets.ISO_8859_1));
        assertEquals("sha-256", verifier.getHashAlgorithm());
        assertEquals(HASH, PlatformUtils.toHex(verifier.getHash()));
        assertEquals("1234", verifier.getSigner().getSerialNumber());
        assertEquals("CN=Test Signer, O=Example", verifier.getSigner().getSubject());
        assertEquals("[CN=Test Signer, O=Example #1234]", signers.toString());

        // Only the signed text changes and the signature part stays as it was, so the digest
        // computed over the content no longer matches the signed one, and finish must throw.
        byte[] tampered = message.substring(split + 4).replace("Hello", "Jello").getBytes(StandardCharsets.ISO_8859_1);
        SmimeVerifier second = verifier(headers);
        second.processInput(tampered, 0, tampered.length);
        ExceptionText e = assertThrows(ExceptionText.class, second::finish);
        assertEquals(196, e.getCode());
        assertEquals("Message digest mismatch in signature.", e.getMessage());
    }

    @Test
    void verifiesOpaqueMessageStreamedAsPem() throws Exception {
        // The MIME encoder breaks the base64 into 76-character lines joined by CRLF, as PEM text
        // has them.
        String base64 = Base64.getMimeEncoder().encodeToString(resource("smime-opaque.p7m"));
        byte[] pem = ("-----BEGIN PKCS7-----\r\n" + base64 + "\r\n-----END PKCS7-----\r\n").getBytes(StandardCharsets.US_ASCII);
        SmimeVerifier verifier = verifier("Content-Type: application/pkcs7-mime; smime-type=signed-data");
        // With 7-byte chunks, a 100-byte input gives 14 full chunks and one of 2 bytes. Chunk
        // edges fall inside the armour lines and base64 groups, so the verifier has to carry
        // partial input over from one call to the next.
        for (int i = 0; i < pem.length; i += 7) {
            verifier.processInput(pem, i, Math.min(7, pem.length - i));
        }
        verifier.finish();
        // The opaque form carries the content inside the signature, yet it yields the same text
        // and hash as the detached sample.
        assertEquals("Hello S/MIME\r\n", content.toString(StandardCharsets.ISO_8859_1));
        assertEquals(HASH, PlatformUtils.toHex(verifier.getHash()));
    }
}
