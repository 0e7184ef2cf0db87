/*
 * Writes an OData service document as AtomPub service XML, one collection element per entity set
 * and, from version 4.0, one singleton element per singleton. Whichever of writeEntity or
 * writeDocument runs first calls initBase, which resolves the base URI and writes the header and
 * opening workspace; writeDocument then writes the footer, so it must come after every entity.
 * Each call flushes the accumulated output to the visitor.
 */
package RenvaVio;

/**
 * OData service document writer, (responds to OData requests for table collections).
 */
public class ServiceDocumentWriter extends ODataWriterBase
{
   /**
    * Base URI written into xml:base; initBase sets it before the header is written.
    */
   protected String baseUri = "";

    @Override
    public void writeDocument(StatementVisitor V)
            throws ActionException
    {
        // Initializing here too means a document with no entities still gets its header before the
        // footer.
        if (!initialized)
        {
            initBase(V);
        }

        writeFooter();
        flush(V);
    }

    @Override
    public void writeEntity(StatementVisitor V, PropertySet p)
            throws ActionException
    {
        if (!initialized)
        {
            initBase(V);
        }

        // entity set
        if (p != null && !PlatformUtils.isEmpty(p.getValue("odata:kind")) &&
                !PlatformUtils.isEmpty(p.getValue("odata:name")) && p.getValue("odata:kind").toLowerCase().equals("entityset"))
        {
            // An entry needs non-empty odata:kind and odata:name; kind is compared in lower case,
            // so EntitySet also matches. Other entries write nothing but still flush.
            writeCollection(p.getValue("odata:name"));
        }
        // V4 only
        else if (p != null && !PlatformUtils.isEmpty(p.getValue("odata:kind")) &&
                !PlatformUtils.isEmpty(p.getValue("odata:name")) && p.getValue("odata:kind").toLowerCase().equals("singleton") && version >= 4.0)
        {
            // Singletons are dropped when version is below 4.0.
            writeElement("metadata:singleton", p.getValue("odata:name"));
        }

        flush(V);
    }

    protected void writeHeader(String workspaceTitle)
    {
        output.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" + "\r\n");
        output.append("<service xml:base=\"");
        // A null title becomes "Default".
        if (workspaceTitle == null)
        {
            workspaceTitle = "Default";
        }
        output.append(baseUri);
        output.append("\" ");
        output.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" "
                + "xmlns:app=\"http://www.w3.org/2007/app\" ");

        // metadata namespace, for context
        if (version >= 4.0)
        {
            output.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
            output.append("metadata:context=\"$metadata\" ");
        }

        output.append("xmlns=\"http://www.w3.org/2007/app\">" + "\r\n");

        output.append(indent1 + "<workspace>\r\n");
        output.append(indent2 + "<atom:title>" + workspaceTitle + "</atom:title>\r\n");
    }

    /*
     * Write collection entry for arg param.
     */
    protected void writeCollection(String name)
    {
        writeElement("collection", name);
    }

    protected void writeElement(String type, String name)
    {
        output.append(indent2 + "<" + type + " href=\"");
        // The name is encoded with Values.encode in both the href and the title.
        output.append(Values.encode(name));
        output.append("\">" + "\r\n");

        output.append(indent3 + "<atom:title>");
        output.append(Values.encode(name));
        output.append("</atom:title>" + "\r\n");

        output.append(indent2 + "</" + type + ">\r\n");
    }

    protected void writeFooter()
    {
        output.append(indent1 + "</workspace>\r\n" + "</service>\r\n");
    }

    protected void initBase(StatementVisitor av)
            throws ActionException
    {
        // The flag is set first, so the header is written only once per writer.
        initialized = true;

        PropertySet p = av.getProperties();

        baseUri = p.getValue("rss:link");

        // odata:link, when present, replaces rss:link; the path is cut just after ".rsc" with a
        // slash added and, with a current module name, "@module/" appended, so "a/b.rsc/Orders"
        // with module m becomes "a/b.rsc/@m/".
        if (p != null && p.getValue("odata:link") != null)
        {
            baseUri = p.getValue("odata:link");
            if (baseUri == null)
            {
                baseUri = "";
            }
            int root = baseUri.indexOf(".rsc");
            if (root > -1)
            {
                baseUri = baseUri.substring(0, root + 4) + "/";
            }

            String _module = HostContext.getModuleName(HostContext.getCurrent());
            if (!PlatformUtils.isEmpty(_module))
            {
                baseUri = baseUri + "@" + _module + "/";
            }
        }

        // title is the inherited title field; the header then goes to the visitor at once.
        writeHeader(title);

        flush(av);
    }

    @Override
    protected String contentType(StatementVisitor av)
            throws ActionException
    {
        // An odata:format of xml or application/atom+xml, ignoring case, gives application/xml;
        // with no format, an Accept header containing application/xml or application/atom+xml does
        // the same; every other case gives application/atomsvc+xml.
        String s = av.getProperties().getValue("odata:format");

        if (PlatformUtils.isEmpty(s))
        {
            PropertySet pl = av.getPropertySet("_httpheaders");
            String s2 = pl.getValue("Accept");
            if (!PlatformUtils.isEmpty(s2))
            {
                if (s2.indexOf("application/xml") > -1 ||
                        s2.indexOf(
                                "application/atom+xml") > -1)
                {
                    return "application/xml;charset=utf-8";
                }
                else
                {
                    return "application/atomsvc+xml;charset=utf-8";
                }
            }
            else
            {
                return "application/atomsvc+xml;charset=utf-8";
            }
        }
        else if (s.equalsIgnoreCase("xml")
                || s.equalsIgnoreCase("application/atom+xml"))
        {
            return "application/xml;charset=utf-8";
        }
        else
        {
            return "application/atomsvc+xml;charset=utf-8";
        }
    }
}
