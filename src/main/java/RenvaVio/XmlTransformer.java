package RenvaVio;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs an XSLT stylesheet over an XML document with the JDK's javax.xml.transform.
 */
class XmlTransformer {
    private String stylesheet;
    private String outputElementName;
    private String xpath;
    private boolean preserveWhitespace;
    private boolean normalizeLineEndings;
    private String result = "";

    /**
     * @param outputElementName when set, the result is wrapped in an element of this name
     * @param xpath when set, the transform runs on the first node it selects instead of the document
     * @param stylesheet the XSLT text
     */
    public void configure(String outputElementName, String xpath, boolean preserveWhitespace,
            boolean normalizeLineEndings, String stylesheet) {
        this.stylesheet = stylesheet;
        this.outputElementName = outputElementName;
        this.preserveWhitespace = preserveWhitespace;
        this.normalizeLineEndings = normalizeLineEndings;
        this.xpath = xpath;
    }

    public String getResult() {
        return result;
    }

    public void transformFile(String path) {
        transform(new InputSource(new java.io.File(path).toURI().toString()), true);
    }

    public void transformXml(String xml, boolean namespaceAware) {
        transform(new InputSource(new StringReader(xml)), namespaceAware);
    }

    private void transform(InputSource input, boolean namespaceAware) {
        try {
            DocumentBuilderFactory factory = PlatformUtils.newDocumentBuilderFactory();
            factory.setNamespaceAware(namespaceAware);
            Node source = factory.newDocumentBuilder().parse(input);
            if (!preserveWhitespace) {
                dropBlankText(source);
            }
            if (!PlatformUtils.isEmpty(xpath)) {
                source = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, source, XPathConstants.NODE);
                if (source == null) {
                    throw new ConnectorException(0, "No node matches " + xpath + ".");
                }
            }
            StringWriter out = new StringWriter();
            // Secure processing keeps the stylesheet from reading external DTDs, stylesheets and documents.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = transformerFactory.newTransformer(new StreamSource(new StringReader(stylesheet)));
            if (!PlatformUtils.isEmpty(outputElementName)) {
                // The wrapped text leaves out the XML declaration, so that it stays well-formed.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            transformer.transform(new DOMSource(source), new StreamResult(out));
            String text = normalizeLineEndings ? out.toString().replace("\r\n", "\n").replace('\r', '\n') : out.toString();
            result = PlatformUtils.isEmpty(outputElementName) ? text
                    : "<" + outputElementName + ">" + text + "</" + outputElementName + ">";
        } catch (ConnectorException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectorException(e, 0, "Transform failed: " + ConnectorException.messageOf(e));
        }
    }

    /** Removes the whitespace-only text between elements. */
    private static void dropBlankText(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                dropBlankText(child);
            }
            child = next;
        }
    }
}
