/*
 * Collects rows in writeEntity, then writes the whole XML document in writeDocument and flushes
 * it; items is the state the two share. A row with no @element is kept as it is, an info row opens
 * a new item, and each attr row adds one column to the last item. An item with odata:action
 * becomes an operation with parameters, and any other item becomes an entity type with keys and
 * properties.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata document (CSDL in EDMX) from the rows ODataService pushes for $metadata: per table
 * an EntityType (its Key, a Property per column with its Edm type and Nullable) and an EntitySet,
 * per procedure an action. Version 4.0 writes EDMX 4.0 (Action, ActionImport), 2.0 and 3.0 EDMX
 * 1.0 (FunctionImport). A SharePoint request gives one table script's info rows (info, attr),
 * written alike.
 */
class MetadataDocumentWriter extends ODataWriterBase {
  protected final List<PropertySet> items = new ArrayList<PropertySet>();

  @Override
  public void writeEntity(StatementVisitor V, PropertySet p) {
    String element = p.getValue("@element");
    if ("info".equals(element)) {
      PropertySet table = new PropertySet();
      // Takes the table name from the visitor's properties rather than from the row.
      table.setValue("odata:table", V.getProperties().getValue("odata:table"));
      items.add(table);
    } else if ("attr".equals(element)) {
      // Attaches the column to the most recent item, so attr rows must follow their info row.
      PropertySet table = items.get(items.size() - 1);
      table.addValue("odata:cname", p.getValue("name"));
      table.addValue("odata:cdatatype", p.getValue("xs:type"));
      table.addValue("odata:iskey", p.getValue("key"));
      // ColumnInfo judges nullability from the attr row, and the result is stored as the text true
      // or false.
      table.addValue("odata:isnullable", String.valueOf(new ColumnInfo(null, p).isNullable()));
    } else if (element == null) {
      items.add(p);
    }
  }

  @Override
  public void writeDocument(StatementVisitor V) throws ActionException {
    boolean v4 = version >= 4.0;
    String schema = Values.encode(V.getProperties().getValue("odata:schema"));
    // Container entries are gathered in sets while the types print, because the EntityContainer
    // follows all the types in the Schema.
    StringBuilder sets = new StringBuilder();
    output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n").append(v4
        ? "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n  <edmx:DataServices>\r\n"
        : "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n  <edmx:DataServices m:DataServiceVersion=\""
            + (version >= 3.0 ? "3.0" : "2.0") + "\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n");
    output.append("    <Schema Namespace=\"" + schema + "\" xmlns=\"" + (v4 ? "http://docs.oasis-open.org/odata/ns/edm"
        : version >= 3.0 ? "http://schemas.microsoft.com/ado/2009/11/edm" : "http://schemas.microsoft.com/ado/2008/09/edm") + "\">\r\n");
    for (PropertySet item : items) {
      String action = item.getValue("odata:action");
      // Values are XML-encoded before they go into attributes. The name is the action's when one
      // is set, otherwise the table's.
      String name = Values.encode(action == null ? item.getValue("odata:table") : action);
      StringBuilder keys = new StringBuilder();
      StringBuilder members = new StringBuilder();
      // An action loops over its odata:pname values and a table over its odata:cname values; the
      // i-th entries of the other value lists belong to the same member.
      for (int i = 0; i < item.getCount(action == null ? "odata:cname" : "odata:pname"); i++) {
        if (action != null) {
          members.append("        <Parameter Name=\"" + Values.encode(item.getAt("odata:pname", i)) + "\" Type=\"Edm.String\""
              + ("true".equalsIgnoreCase(item.getAt("odata:prequired", i)) ? " Nullable=\"false\"" : "") + (v4 ? "" : " Mode=\"In\"") + "/>\r\n");
          continue;
        }
        String column = Values.encode(item.getAt("odata:cname", i));
        boolean key = "true".equalsIgnoreCase(item.getAt("odata:iskey", i));
        keys.append(key ? "<PropertyRef Name=\"" + column + "\"/>" : "");
        members.append("        <Property Name=\"" + column + "\" Type=\"" + edmType(item.getAt("odata:cdatatype", i)) + "\""
            + (key || "false".equalsIgnoreCase(item.getAt("odata:isnullable", i)) ? " Nullable=\"false\"" : "") + "/>\r\n");
      }
      if (action == null) {
        // The Key element is written only when at least one column is a key.
        output.append("      <EntityType Name=\"" + name + "\">\r\n" + (keys.length() > 0 ? "        <Key>" + keys + "</Key>\r\n" : "")
            + members + "      </EntityType>\r\n");
        sets.append("        <EntitySet Name=\"" + name + "\" EntityType=\"" + schema + "." + name + "\"/>\r\n");
      } else if (v4) {
        output.append("      <Action Name=\"" + name + "\">\r\n" + members + "      </Action>\r\n");
        sets.append("        <ActionImport Name=\"" + name + "\" Action=\"" + schema + "." + name + "\"/>\r\n");
      } else {
        // Before 4.0 an action has no element in the Schema; its parameters sit inside a POST
        // FunctionImport in the container.
        sets.append("        <FunctionImport Name=\"" + name + "\" m:HttpMethod=\"POST\">\r\n" + members + "        </FunctionImport>\r\n");
      }
    }
    output.append("      <EntityContainer Name=\"" + Values.encode(V.getProperties().getValue("odata:container")) + "\">\r\n" + sets
        + "      </EntityContainer>\r\n    </Schema>\r\n  </edmx:DataServices>\r\n</edmx:Edmx>\r\n");
    flush(V);
  }

  @Override
  protected String contentType(StatementVisitor V) {
    return "application/xml;charset=utf-8";
  }
}
