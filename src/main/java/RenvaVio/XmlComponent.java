package RenvaVio;

/**
 * The base of the parts that read an XML document given as text (setInputXml). Paths are written
 * as /Name/Name/[n], matched by local name whatever the prefix, [n] being the n-th child element.
 */
class XmlComponent {
    private String inputXml = "";

    public String getInputXml() {
        return inputXml;
    }

    /** The path template with the index in place of {0}. */
    protected String indexedPath(String template, int index) {
        return template.replace("{0}", String.valueOf(index));
    }

    public void reset() {
        inputXml = "";
    }

    public void setInputXml(String value) {
        inputXml = value;
    }

    /** Sets out to the attribute of the element at path, when that element has it. */
    protected void writeAttribute(XmlElementWriter writer, String path, String attribute, XmlStringBuilder out) {
        org.w3c.dom.Element element = writer.find(path);
        if (element != null && element.hasAttribute(attribute)) {
            out.set(element.getAttribute(attribute));
        }
    }

    /** Sets out to the text of the element at path, when there is one. */
    protected void writeElement(XmlElementWriter writer, String path, XmlStringBuilder out) {
        org.w3c.dom.Element element = writer.find(path);
        if (element != null) {
            out.set(element.getTextContent().trim());
        }
    }

    /** The path template with the suffix in place of {0}. */
    protected String xpath(String template, String suffix) {
        return template.replace("{0}", suffix);
    }
}
