/*
 * Turns an XML string into table rows for a table-valued function. read parses the text and
 * selects the row nodes with the XPath given as the second argument. It then evaluates every
 * column's path against each row node. Each row is a String array in column-definition order, with
 * null where a column's path selects nothing.
 */
package RenvaVio;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XMLTABLE(xml[, 'xpath']): the rows are the nodes that the XPath selects (by default /*, the root
 * element). A column's path is an XPath relative to the row, by default its own name (a child
 * element); its value is the text of the first node that the path selects.
 */
class XmlTableFunction extends TableFunction {
    public XmlTableFunction(Cursor input, int index, AppliedTable table) {
        super(input, index, table);
    }

    @Override
    protected List<String[]> read(String text) throws Exception {
        // Parsing runs outside the try, so malformed XML surfaces as the parser's own exception
        // rather than as the XPath error below.
        Node document = PlatformUtils.newDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        XPath xpath = XPathFactory.newInstance().newXPath();
        // argument(1, ...) is the second function argument; when it is absent, the root element is
        // the only row.
        String path = argument(1, "/*");
        ItemList<ColumnDefinition> columns = table.getColumnDefinitions();
        List<String[]> rows = new ArrayList<String[]>();
        try {
            NodeList nodes = (NodeList) xpath.evaluate(path, document, XPathConstants.NODESET);
            for (int n = 0; n < nodes.getLength(); n++) {
                String[] row = new String[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    // path is reassigned to the column expression so the error message names
                    // whichever expression failed, the row path or a column path.
                    path = columns.get(i).getPath() != null ? columns.get(i).getPath() : columns.get(i).getName();
                    Node v = (Node) xpath.evaluate(path, nodes.item(n), XPathConstants.NODE);
                    // getTextContent joins all descendant text, so an element with children yields
                    // their text run together; an attribute path such as @k yields the attribute
                    // value.
                    row[i] = v == null ? null : v.getTextContent();
                }
                rows.add(row);
            }
        } catch (XPathExpressionException e) {
            throw ErrorFactory.create("SqlException", "The XPath '{0}' is not valid.", e, new Object[] { path });
        }
        return rows;
    }
}
