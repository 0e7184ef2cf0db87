/*
 * Holds the KeyInfo values of a signature or encryption element as out-parameter strings and fills
 * them from a document through an XmlElementWriter. reset empties every string and the option so
 * one instance can be reused for another document. writeKeyInfo then reads each value from a fixed
 * child path under the given element path, using the writeElement and writeAttribute helpers
 * inherited from XmlComponent.
 */
package RenvaVio;

/**
 * The ds:KeyInfo of an XML Signature or Encryption element: key name, retrieval method, and the
 * certificate, issuer and serial number, subject name and key identifier of its X509Data.
 */
class XmlKeyInfo extends XmlComponent {
    public XmlStringBuilder keyName = new XmlStringBuilder();
    public XmlStringBuilder keyValue = new XmlStringBuilder();
    public XmlStringBuilder keyUri = new XmlStringBuilder();
    public XmlStringBuilder keyType = new XmlStringBuilder();
    public XmlStringBuilder certificate = new XmlStringBuilder();
    public XmlStringBuilder issuerName = new XmlStringBuilder();
    public XmlStringBuilder serialNumber = new XmlStringBuilder();
    public XmlStringBuilder subjectName = new XmlStringBuilder();
    public XmlStringBuilder subjectKeyId = new XmlStringBuilder();
    public int keyOption;

    @Override
    public void reset() {
        for (XmlStringBuilder field : new XmlStringBuilder[]{keyName, keyValue, keyUri, keyType, certificate, issuerName, serialNumber, subjectName, subjectKeyId}) {
            field.clear();
        }
        keyOption = 0;
    }

    /** Reads the KeyInfo child of the element at path. */
    public void writeKeyInfo(Object document, XmlElementWriter writer, String prefix, String path, Object key, boolean signing) {
        String keyInfo = path + "/KeyInfo";
        writeElement(writer, keyInfo + "/KeyName", keyName);
        // Both RetrievalMethod reads target the same element: its URI attribute goes to keyUri and
        // its Type attribute to keyType.
        writeAttribute(writer, keyInfo + "/RetrievalMethod", "URI", keyUri);
        writeAttribute(writer, keyInfo + "/RetrievalMethod", "Type", keyType);
        writeElement(writer, keyInfo + "/X509Data/X509Certificate", certificate);
        writeElement(writer, keyInfo + "/X509Data/X509IssuerSerial/X509IssuerName", issuerName);
        writeElement(writer, keyInfo + "/X509Data/X509IssuerSerial/X509SerialNumber", serialNumber);
        writeElement(writer, keyInfo + "/X509Data/X509SubjectName", subjectName);
        writeElement(writer, keyInfo + "/X509Data/X509SKI", subjectKeyId);
    }
}
