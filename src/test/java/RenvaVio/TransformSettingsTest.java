/*
 * Checks that TransformSettings runs the XSLT stylesheet named in TransformOptions over the XML
 * given in Transform, either inline or as a file path, and returns the result from config.
 * TransformOptions is a comma-separated list of the stylesheet, a wrapping element name and a node
 * path.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class TransformSettingsTest {
    /**
     * Prints the name attribute of each p element followed by a semicolon, so two people give
     * "Ann;Bob;".
     */
    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:template match='/'>"
        + "<xsl:for-each select='//p'><xsl:value-of select='@name'/>;</xsl:for-each></xsl:template></xsl:stylesheet>";

    @TempDir
    Path dir;

    @Test
    void stylesheetTurnsXmlTextOrFileIntoText() throws Exception {
        Path xsl = Files.writeString(dir.resolve("names.xsl"), XSL);
        Path data = Files.writeString(dir.resolve("data.xml"), "<people>\n <p name='Cy'/>\n</people>");
        TransformSettings transform = new TransformSettings(null, null);
        // Setting the options returns an empty string; only Transform returns output.
        assertEquals("", transform.config("TransformOptions=" + xsl));
        assertEquals("Ann;Bob;", transform.config("Transform=<people><p name='Ann'/><p name='Bob'/></people>"));
        assertEquals("Cy;", transform.config("Transform=" + data));

        // The third entry selects the node to transform, the second wraps the result.
        transform.config("TransformOptions=" + xsl + ",out,/people/p[2]");
        // p[2] selects only the second person, and "out" wraps the result in an element of that
        // name.
        assertEquals("<out>Bob;</out>", transform.config("Transform=<people><p name='Ann'/><p name='Bob'/></people>"));

        // An XML result is wrapped without its declaration.
        transform.config("TransformOptions=" + XSL.replace("'text'", "'xml'") + ",out");
        String wrapped = transform.config("Transform=<people><p name='Ann'/></people>");
        // Parsing the wrapped result checks that it is one well-formed element, which a
        // declaration inside it would prevent.
        assertEquals("Ann;", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(wrapped))).getDocumentElement().getTextContent());
    }

    @Test
    void missingTransformTypeAndUnknownSettingsAreRefused() {
        TransformSettings transform = new TransformSettings(null, null);
        assertEquals(602, assertThrows(ConnectorException.class, () -> transform.config("Transform=<a/>")).getCode());
        // An empty first entry counts as no stylesheet and gives the same 602 as none at all.
        transform.config("TransformOptions=,out");
        assertEquals(602, assertThrows(ConnectorException.class, () -> transform.config("Transform=<a/>")).getCode());
        assertEquals(202, assertThrows(ConnectorException.class, () -> transform.config("Nope=1")).getCode());
    }
}
