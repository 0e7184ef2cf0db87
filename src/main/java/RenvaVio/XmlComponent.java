/*
 * The base of XML-reading components: it holds the input text, the result and the transform
 * options, and passes log messages to an optional event handler. Settings go through config, which
 * parses the text with ConfigReader and hands it to getConfigProperty. This base accepts no
 * setting names, so subclasses must override getConfigProperty to accept any. reset clears the
 * input and the builders between runs, and the path helpers fill {0} placeholders and read element
 * text or attributes through an XmlElementWriter.
 */
package RenvaVio;

/**
 * The base of the parts that read an XML document given as text (setInputXml). Paths are written
 * as /Name/Name/[n], matched by local name whatever the prefix, [n] being the n-th child element.
 */
class XmlComponent {
    private String componentName = "";
    private TransformEvents eventHandler;
    /** A stream to read the input from; no part sets one yet, so the input is given as text. */
    protected java.io.InputStream inputStream;
    private String inputXml = "";
    /** The result of the last run. */
    protected XmlStringBuilder output = new XmlStringBuilder();
    protected XmlStringBuilder transformOptions = new XmlStringBuilder();

    XmlComponent() {
    }

    /** A component made by another one; it keeps no state from its context or parent. */
    XmlComponent(Object context, Object parent) {
    }

    protected String concat(String a, String b) {
        // Null pieces count as empty, so concat(null, "x") gives "x".
        return PlatformUtils.nullToEmpty(a) + PlatformUtils.nullToEmpty(b);
    }

    /** Gets ("Name") or sets ("Name=Value") a setting; a set returns "". */
    public String config(String setting) throws ConnectorException {
        return getConfigProperty(new ConfigReader(setting));
    }

    protected String getConfigProperty(ConfigReader property) throws ConnectorException {
        // Any setting that reaches the base fails with code 202 and names the property.
        throw new ConnectorException(202, "Unknown config property name \"" + property.property.getName() + "\".");
    }

    /** The input file; no setting names one, the input being given as text. */
    public String getInputFile() {
        return "";
    }

    public String getInputXml() {
        return inputXml;
    }

    protected int indexOf(String text, String needle, int from) {
        return PlatformUtils.nullToEmpty(text).indexOf(needle, from);
    }

    /** The path template with the index in place of {0}. */
    protected String indexedPath(String template, int index) {
        // Every {0} is replaced, so "/a/[{0}]/b/[{0}]" with 2 gives "/a/[2]/b/[2]".
        return template.replace("{0}", String.valueOf(index));
    }

    protected int lengthOf(String text) {
        return PlatformUtils.nullToEmpty(text).length();
    }

    /** Hands a message to the event handler as detail (level 2), which logs it when its log level allows. */
    protected void log(String message) {
        // Nothing is logged until setEventHandler has been called.
        if (eventHandler != null) eventHandler.setStringAt(message, 2);
    }

    public void reset() {
        // componentName and eventHandler survive reset; only the data of a run is cleared.
        inputXml = "";
        output.clear();
        transformOptions.clear();
    }

    /** Replaces a transform given as the path of a stylesheet file with the file's text; inline XSLT stays. */
    protected void resolveTransformType(String transform, XmlStringBuilder out) throws ConnectorException {
        String text = transform.trim();
        // Text that starts with "<" after trimming is taken as inline XSLT. Anything else is read
        // as the path of a UTF-8 file, and a path that cannot be read or parsed becomes a
        // ConnectorException.
        if (!text.startsWith("<")) {
            try {
                text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(text)), java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException | java.nio.file.InvalidPathException e) {
                throw new ConnectorException(e, 0, "Cannot read the stylesheet " + text + ": " + ConnectorException.messageOf(e));
            }
        }
        out.setValue(text);
    }

    public void setComponentName(String value) {
        componentName = value;
    }

    public void setEventHandler(TransformEvents handler) {
        eventHandler = handler;
    }

    public void setInputXml(String value) {
        inputXml = value;
    }

    /** Splits the text at the separator into parts, trimmed; empty parts stay, and an empty text gives none. */
    protected void split(String text, String separator, ReferenceList parts) {
        // Null or empty text returns before split is called, so it adds no parts.
        if (lengthOf(text) == 0) return;
        for (String part : PlatformUtils.split(text, separator, true)) parts.add(part);
    }

    /** Sets out to the attribute of the element at path, when that element has it. */
    protected void writeAttribute(XmlElementWriter writer, String path, String attribute, XmlStringBuilder out) {
        org.w3c.dom.Element element = writer.find(path);
        // out stays unchanged when the element or the attribute is missing, so any earlier value
        // remains.
        if (element != null && element.hasAttribute(attribute)) {
            out.set(element.getAttribute(attribute));
        }
    }

    /** Sets out to the text of the element at path, when there is one. */
    protected void writeElement(XmlElementWriter writer, String path, XmlStringBuilder out) {
        org.w3c.dom.Element element = writer.find(path);
        if (element != null) {
            // The text content includes the text of all descendants, trimmed of surrounding
            // whitespace.
            out.set(element.getTextContent().trim());
        }
    }

    /** The path template with the suffix in place of {0}. */
    protected String xpath(String template, String suffix) {
        // The same substitution as indexedPath but with any text: "/Root/{0}" with "Item" gives
        // "/Root/Item".
        return template.replace("{0}", suffix);
    }
}
