/*
 * Streams Atom XML into the shared output buffer. Whichever of writeEntity or writeDocument runs
 * first writes the XML declaration and, for a list, the feed header; each entity is appended and
 * flushed at once, and writeDocument adds the next link and closes the feed. The key column, title
 * and service root are looked up once and reused for every entry id.
 */
package RenvaVio;

/**
 * The Atom writer of an OData response: the rows of a table or action as a feed, or one entity (a
 * key in the path) as an entry. A row's values are the m:properties of its entry's content, typed
 * (m:type) by the columns of the table's rsb:info; a page of rows ends with the next page's link.
 */
class ODataAtomWriter extends ODataWriterBase {
  /**
   * One timestamp serves the whole document, so the feed and all its entries show the same updated
   * value.
   */
  private final String updated = TimestampUtils.now();
  private String root;
  private String table;
  private String key;

  @Override
  public void writeDocument(StatementVisitor V) throws ActionException {
    // An empty result reaches this method without any entity, so the header is written here as
    // well.
    if (!initialized) initBase(V);
    checkFound(V);
    String next = V.getProperties().getValue("odata:nextlink");
    if (next != null) {
      output.append(indent1 + "<link rel=\"next\" href=\"" + Values.encode(next) + "\"/>\r\n");
    }
    // A single entity's entry is itself the root and carries the namespaces, so there is no feed
    // to close.
    output.append(single ? "" : "</feed>\r\n");
    flush(V);
  }

  @Override
  public void writeEntity(StatementVisitor V, PropertySet p) throws ActionException {
    if (!initialized) initBase(V);
    rows++;
    String id = table;
    // With title Customers and key Id, a value 7 gives "Customers(7)", while an Edm.String key
    // O'Neil gives "Customers('O''Neil')"; with no key column the id is the table name alone.
    if (key != null && p.getValue(key) != null) {
      String value = p.getValue(key);
      id += "(" + (edmType(types.get(key)).equals("Edm.String") ? "'" + value.replace("'", "''") + "'" : value) + ")";
    }
    String i = single ? "" : indent1;
    output.append(i + "<entry" + (single ? namespaces() : "") + ">\r\n" + i + "  <id>" + Values.encode(root + id) + "</id>\r\n"
        + i + "  <title type=\"text\"/>\r\n" + i + "  <updated>" + updated + "</updated>\r\n" + i + "  <author><name/></author>\r\n"
        + i + "  <content type=\"application/xml\">\r\n" + i + "    <m:properties>\r\n");
    for (String name : p.getNames()) {
      String type = edmType(types.get(name));
      String value = p.getValue(name);
      // Edm.String is the default type and gets no m:type attribute; a null value becomes an empty
      // element marked m:null.
      output.append(i + "      <d:" + name + (type.equals("Edm.String") ? "" : " m:type=\"" + type + "\"")
          + (value == null ? " m:null=\"true\"/>" : ">" + Values.encode(value) + "</d:" + name + ">") + "\r\n");
    }
    output.append(i + "    </m:properties>\r\n" + i + "  </content>\r\n" + i + "</entry>\r\n");
    flush(V);
  }

  @Override
  protected String contentType(StatementVisitor V) {
    return "application/atom+xml;type=" + (single ? "entry" : "feed") + ";charset=utf-8";
  }

  private void initBase(StatementVisitor V) throws ActionException {
    initialized = true;
    initTable(V);
    root = serviceRoot();
    table = V.getProperties().getValue("odata:title");
    key = ResourceManager.of(V).getKeyColumn(V.getProperties().getValue("odata:tablepath"));
    output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
    if (!single) {
      output.append("<feed" + namespaces() + ">\r\n" + indent1 + "<id>" + Values.encode(root + table) + "</id>\r\n" + indent1
          + "<title type=\"text\">" + Values.encode(table) + "</title>\r\n" + indent1 + "<updated>" + updated + "</updated>\r\n");
    }
  }

  /** The base and namespaces of the document's root: OData 4.0's, or those of 2.0 and 3.0; 4.0 adds the context. */
  private String namespaces() {
    String ns = version >= 4.0 ? "http://docs.oasis-open.org/odata/ns/" : "http://schemas.microsoft.com/ado/2007/08/dataservices";
    return " xml:base=\"" + Values.encode(root) + "\" xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"" + ns + (version >= 4.0 ? "data" : "")
        + "\" xmlns:m=\"" + ns + (version >= 4.0 ? "metadata" : "/metadata") + "\""
        + (version >= 4.0 ? " m:context=\"" + Values.encode(root + "$metadata#" + table + (single ? "/$entity" : "")) + "\"" : "");
  }
}
