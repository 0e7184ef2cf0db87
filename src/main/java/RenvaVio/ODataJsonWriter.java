package RenvaVio;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * The JSON writer of an OData response: an entity set (each row an entity, its values typed by the
 * columns of the table's rsb:info), or the service document (name, kind and url of each row).
 * Version 4.0 carries "@odata.context", 3.0 "odata.metadata", 2.0 wraps the list in "d".
 */
class ODataJsonWriter extends ODataWriterBase {
  private final boolean entities;
  private final Map<String, Integer> types = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
  private String separator = "";

  ODataJsonWriter(boolean entities) {
    this.entities = entities;
  }

  @Override
  public void writeDocument(StatementVisitor V) throws ActionException {
    if (!initialized) initBase(V);
    output.append(version >= 3.0 ? "]}" : "]}}");
    flush(V);
  }

  @Override
  public void writeEntity(StatementVisitor V, PropertySet p) throws ActionException {
    if (!initialized) initBase(V);
    output.append(separator);
    separator = ",";
    if (!entities && version < 3.0) {
      output.append(quote(p.getValue("odata:name")));
    } else if (!entities) {
      output.append("{\"name\":").append(quote(p.getValue("odata:name"))).append(",\"kind\":").append(quote(p.getValue("odata:kind")))
          .append(",\"url\":").append(quote(p.getValue("odata:url"))).append("}");
    } else {
      String comma = "";
      output.append("{");
      for (String name : p.getNames()) {
        String value = p.getValue(name);
        int type = types.getOrDefault(name, Types.VARCHAR);
        boolean number = type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE;
        boolean raw = value == null || number && value.matches("-?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?")
            || type == Types.BOOLEAN && value.matches("true|false");
        output.append(comma).append(quote(name)).append(":").append(raw ? value : quote(value));
        comma = ",";
      }
      output.append("}");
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
      context += V.getProperties().getValue("odata:title");
      List<ResultRow> info = ResourceManager.of(V).getMetadata(V.getProperties().getValue("odata:tablepath"));
      for (ResultRow column : info) {
        if ("attr".equals(column.getValue("@element"))) {
          types.put(column.getValue("name"), ScriptCursor.getSqlType(column.getValue("xs:type")));
        }
      }
    } else {
      context = context.substring(0, context.length() - 1);
    }
    if (version >= 4.0) {
      output.append("{\"@odata.context\":").append(quote(context)).append(",\"value\":[");
    } else if (version >= 3.0) {
      output.append("{\"odata.metadata\":").append(quote(context)).append(",\"value\":[");
    } else {
      output.append(entities ? "{\"d\":{\"results\":[" : "{\"d\":{\"EntitySets\":[");
    }
  }

  static String quote(String text) {
    return text == null ? "null" : "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(text)) + "\"";
  }
}
