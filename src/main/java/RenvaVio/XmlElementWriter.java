/*
 * Parses XML text once into a namespace-aware DOM and answers path queries over it. find walks
 * slash-separated steps from the document node, and exists and select both reuse it. count reads
 * the element that the last select call stored, so it returns 0 before any select or after a
 * select that found nothing. A null or empty source leaves the document null, and then every path
 * finds nothing.
 */
package RenvaVio;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Walks an XML document by the paths of XmlComponent; select picks an element, count tells how
 * many child elements it has.
 */
class XmlElementWriter {
    private final Document document;
    private Element selected;

    /** The source is the document's XML text; anything else gives an empty document. */
    XmlElementWriter(Object parent, Object source) {
        // A parse error is wrapped as ExceptionText with code 101, so malformed text fails in the
        // constructor rather than on the first query.
        Document parsed = null;
        if (source instanceof String && !((String) source).isEmpty()) {
            try {
                DocumentBuilderFactory factory = PlatformUtils.newDocumentBuilderFactory();
                factory.setNamespaceAware(true);
                parsed = factory.newDocumentBuilder().parse(new InputSource(new StringReader((String) source)));
            } catch (Exception e) {
                throw new ExceptionText(e, 101, "Invalid XML: " + ExceptionText.describe(e));
            }
        }
        document = parsed;
    }

    /** The number of child elements of the selected element. */
    public int count() {
        int n = 0;
        // Only direct element children are counted; text, comments and deeper descendants are
        // skipped.
        for (Node child = selected == null ? null : selected.getFirstChild(); child != null; child = child.getNextSibling()) {
            n += child instanceof Element ? 1 : 0;
        }
        return n;
    }

    public boolean exists(String path) {
        return find(path) != null;
    }

    /** The element at the path, or null. */
    Element find(String path) {
        Node node = document;
        // Empty steps from leading, trailing or doubled slashes are skipped, so "/a//b/" walks the
        // same as "a/b". Once a step fails, node stays null for the rest of the path.
        for (String step : path.split("/")) {
            if (step.isEmpty() || node == null) {
                continue;
            }
            // A step written "[n]" picks the nth child element, counting from 1, whatever its
            // name. Any other step takes the first child whose local name equals it. "[0]" sets
            // index 0 and so falls back to name matching, and a step such as "[x]" throws
            // NumberFormatException.
            int index = step.startsWith("[") ? Integer.parseInt(step.substring(1, step.length() - 1)) : 0;
            Node match = null;
            for (Node child = node.getFirstChild(); child != null && match == null; child = child.getNextSibling()) {
                // For an index step, each element child decrements the count and the one that
                // reaches zero is chosen. With "[2]", the first element leaves 1 and the second
                // leaves 0, so the second is chosen.
                if (child instanceof Element && (index > 0 ? --index == 0 : step.equals(child.getLocalName()))) {
                    match = child;
                }
            }
            node = match;
        }
        // A path made only of empty steps leaves node at the document node, which is not an
        // Element, so the result is null.
        return node instanceof Element ? (Element) node : null;
    }

    public void select(String path) {
        selected = find(path);
    }

    /** Output formatting does not apply to reading. */
    public void setPrettyPrint(boolean value) {
    }

    /** Elements are matched by local name, so the prefix does not narrow the paths. */
    public void startElement(String prefix) {
    }
}
