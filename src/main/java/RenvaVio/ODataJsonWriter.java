/*
 * Streams JSON into the shared output buffer. Whichever of writeEntity or writeDocument runs first
 * opens the document for the version and kind; rows are written one by one with a comma between
 * them and flushed at once, and writeDocument closes the array and the object and adds the next
 * link. In 2.0 a list becomes {"d":{"results":[...]}} and the service document becomes
 * {"d":{"EntitySets":[...]}}.
 */
package RenvaVio;

import java.sql.Types;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * The JSON writer of an OData response: an entity set or an action's rows (each row an entity, its
 * values typed by the columns of the table's rsb:info), one entity (a key in the path), or the
 * service document (name, kind and url of each row). Version 4.0 carries "@odata.context", 3.0
 * "odata.metadata", 2.0 wraps the list in "d"; a page of rows ends with the next page's link.
 */
class ODataJsonWriter extends ODataWriterBase {
  /**
   * True for entity rows, false for the service document's list of entity sets.
   */
  private final boolean entities;
  /**
   * Empty before the first row and a comma after it, so rows join without a leading comma.
   */
  private String separator = "";

  ODataJsonWriter(boolean entities) {
    this.entities = entities;
  }

  @Override
  public void writeDocument(StatementVisitor V) throws ActionException {
    if (!initialized) initBase(V);
    checkFound(V);
    String next = V.getProperties().getValue("odata:nextlink");
    if (!single) {
      output.append("]");
      if (next != null) {
        output.append(version >= 4.0 ? ",\"@odata.nextLink\":" : version >= 3.0 ? ",\"odata.nextLink\":" : ",\"__next\":").append(quote(next));
      }
    }
    // Versions below 3.0 close both the "d" wrapper and the outer object.
    output.append(version >= 3.0 ? "}" : "}}");
    flush(V);
  }

  @Override
  public void writeEntity(StatementVisitor V, PropertySet p) throws ActionException {
    if (!initialized) initBase(V);
    output.append(separator);
    separator = ",";
    rows++;
    if (!entities && version < 3.0) {
      output.append(quote(p.getValue("odata:name")));
    } else if (!entities) {
      output.append("{\"name\":").append(quote(p.getValue("odata:name"))).append(",\"kind\":").append(quote(p.getValue("odata:kind")))
          .append(",\"url\":").append(quote(p.getValue("odata:url"))).append("}");
    } else {
      // One entity's properties follow the context in the same object.
      String comma = single && version >= 3.0 ? "," : "";
      output.append(single ? "" : "{");
      for (String name : p.getNames()) {
        String value = p.getValue(name);
        int type = ScriptCursor.getSqlType(types.get(name));
        boolean number = type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE;
        // Numbers and booleans go unquoted only when the text really has that form: "12.5" in a
        // DOUBLE column is written raw, while "n/a" in an INTEGER column is written as a string; a
        // null value is always the bare literal null.
        boolean raw = value == null || number && value.matches("-?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?")
            || type == Types.BOOLEAN && value.matches("true|false");
        output.append(comma).append(quote(name)).append(":").append(raw ? value : quote(value));
        comma = ",";
      }
      output.append(single ? "" : "}");
    }
    flush(V);
  }

  @Override
  protected String contentType(StatementVisitor V) {
    return "application/json;charset=utf-8";
  }

  private void initBase(StatementVisitor V) throws ActionException {
    initialized = true;
    String context = ODataService.buildMetadataUrl(null, null);
    if (entities) {
      initTable(V);
      context += V.getProperties().getValue("odata:title") + (single ? version >= 4.0 ? "/$entity" : "/@Element" : "");
    } else {
      // The service document's context is the metadata URL with its last character removed.
      context = context.substring(0, context.length() - 1);
    }
    String list = single ? "" : ",\"value\":[";
    if (version >= 4.0) {
      output.append("{\"@odata.context\":").append(quote(context)).append(list);
    } else if (version >= 3.0) {
      output.append("{\"odata.metadata\":").append(quote(context)).append(list);
    } else {
      output.append(single ? "{\"d\":{" : entities ? "{\"d\":{\"results\":[" : "{\"d\":{\"EntitySets\":[");
    }
  }

  /**
   * null becomes the JSON literal null; any other text is escaped by Jackson and wrapped in
   * quotes.
   */
  static String quote(String text) {
    return text == null ? "null" : "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(text)) + "\"";
  }
}
