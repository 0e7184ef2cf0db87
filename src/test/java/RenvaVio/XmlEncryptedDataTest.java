/*
 * Parses xenc EncryptedData and EncryptedKey elements into XmlEncryptedData fields and checks the
 * values and a clone. The input is set with setInputXml, and the fields are filled by the time
 * writeEncryptedElement returns, so that call comes before any field is read.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XmlEncryptedDataTest {
    private static final String XENC = "xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\"";
    private static final String DS = "xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"";

    @Test
    void readsEncryptedDataAndClonesIt() throws Exception {
        XmlEncryptedData data = new XmlEncryptedData();
        data.setInputXml("<xenc:EncryptedData " + XENC + " Id=\"d1\" MimeType=\"text/plain\">"
                + "<xenc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>"
                + "<xenc:CipherData><xenc:CipherValue>AAEC</xenc:CipherValue></xenc:CipherData></xenc:EncryptedData>");
        // "xenc" is the prefix the input uses. The second argument is false here and true for the
        // EncryptedKey case below.
        data.writeEncryptedElement("xenc", false);
        assertEquals("d1", data.id.getValue());
        assertEquals("http://www.w3.org/2001/04/xmlenc#aes128-cbc", data.encryptionAlgorithm.getValue());
        assertEquals("AAEC", data.cipherValue.getValue());

        XmlEncryptedData copy = (XmlEncryptedData) data.clone();
        assertEquals("text/plain", copy.mimeType.getValue());
        assertEquals("AAEC", copy.cipherValue.getValue());
        // The clone holds its own cipherValue object with the same value.
        assertNotSame(data.cipherValue, copy.cipherValue);
    }

    @Test
    void readsEncryptedKeyWithKeyInfoAndReferences() {
        XmlEncryptedData key = new XmlEncryptedData();
        key.setInputXml("<xenc:EncryptedKey " + XENC + " Id=\"ek1\"><xenc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p\">"
                + "<ds:DigestMethod " + DS + " Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/></xenc:EncryptionMethod>"
                + "<ds:KeyInfo " + DS + "><ds:KeyName>bob</ds:KeyName></ds:KeyInfo>"
                + "<xenc:CipherData><xenc:CipherValue>AAEC</xenc:CipherValue></xenc:CipherData>"
                + "<xenc:ReferenceList><xenc:DataReference URI=\"#data1\"/><xenc:DataReference URI=\"data2\"/></xenc:ReferenceList></xenc:EncryptedKey>");
        key.writeEncryptedElement("xenc", true);
        assertTrue(key.isKeyElement);
        assertEquals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", key.encryptionAlgorithm.getValue());
        // The digest method sits inside EncryptionMethod and is read from there.
        assertEquals("http://www.w3.org/2000/09/xmldsig#sha1", key.digestAlgorithm.getValue());
        // The key name comes from the nested ds:KeyInfo element.
        assertEquals("bob", key.keyInfo.keyName.getValue());
        assertEquals(2, key.referenceList.size());
        // The leading '#' of "#data1" is dropped, and "data2", which has none, is kept unchanged.
        assertEquals("data1", key.referenceList.get(0));
        assertEquals("data2", key.referenceList.get(1));
    }
}
