/*
 * Base of the OData response writers, which buffer text in a shared StringBuilder and send it to
 * the run's response stream on flush. create() picks the writer for the run's operation type and
 * sets its OData version before returning it. A subclass reads the table's column types and
 * whether one entity is asked for through initTable, counts rows as writeEntity is called for each
 * pushed row, and finishes in writeDocument. checkFound, serviceRoot and edmType support those
 * writers.
 */
package RenvaVio;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The base of the writers of an OData response. The host writes each row the run pushes as it
 * comes (writeEntity) and the rest at the end (writeDocument); flush sends what the writer has
 * written to the run's response stream. create() picks the writer for the run's operation type.
 */
public abstract class ODataWriterBase {
  /**
   * Text written since the last flush; flush empties it only after a successful write, so a failed
   * write leaves it in place.
   */
  protected final StringBuilder output = new StringBuilder();
  protected boolean initialized;
  /** The OData version of the response (odata:defaultversion). */
  protected double version;
  /** The workspace title; null gives the default. */
  protected String title;
  protected String indent1 = "  ";
  protected String indent2 = "    ";
  protected String indent3 = "      ";
  /** The xs:type of each column of the response's table or procedure (initTable). */
  protected final Map<String, String> types = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /** Whether the response is one entity (a key in the path, or the row a POST made), and the rows written. */
  protected boolean single;
  protected int rows;

  public abstract void writeDocument(StatementVisitor V) throws ActionException;

  public abstract void writeEntity(StatementVisitor V, PropertySet p) throws ActionException;

  protected abstract String contentType(StatementVisitor V) throws ActionException;

  protected void flush(StatementVisitor V) throws ActionException {
    try {
      // The whole buffer goes out as one byte array; an IOException becomes an ActionException.
      V.responseWriter.write(PlatformUtils.toBytes(output.toString()));
    } catch (IOException e) {
      throw new ActionException("dataservices", ExceptionText.getMessage(e), e);
    }
    output.setLength(0);
  }

  /** Reads the response's table (odata:tablepath): the types of its columns (attr, or a procedure's output) and whether one entity is asked for. */
  protected void initTable(StatementVisitor V) throws ActionException {
    // Defaults to false when odata:itemquery is missing or not truthy.
    single = PlatformUtils.isTruthy(V.getProperties().getValue("odata:itemquery"), false);
    for (ResultRow column : ResourceManager.of(V).getMetadata(V.getProperties().getValue("odata:tablepath"))) {
      // Only attr and output rows carry column types; other metadata rows are skipped, and names
      // match case-insensitively because of the TreeMap.
      if ("attr".equals(column.getValue("@element")) || "output".equals(column.getValue("@element"))) {
        types.put(column.getValue("name"), column.getValue("xs:type"));
      }
    }
  }

  /** A read of one entity that gave no row answers 404. */
  protected void checkFound(StatementVisitor V) throws ActionException {
    // Applies only to a single-entity read; an empty collection is still a valid answer.
    if (single && rows == 0) {
      HostContext.getCurrent().getResponse().setStatus(404);
      throw new ActionException("DataServices", "Resource not found for the segment '" + V.getProperties().getValue("odata:title") + "'");
    }
  }

  /** The service's root URL, which the response's links start from. */
  protected static String serviceRoot() {
    String url = ODataService.buildMetadataUrl(null, null);
    // Drops the ten characters "$metadata#" from the end of the metadata URL, leaving the root
    // that ends where "$metadata" began.
    return url.substring(0, url.length() - "$metadata#".length());
  }

  /** The Edm type of an xs:type; from 4.0, a date is Edm.Date and a datetime Edm.DateTimeOffset. */
  protected String edmType(String xsType) {
    String type = ODataService.toEdmType(xsType);
    // Below 4.0, or for any type but Edm.DateTime, the type is returned as is; at 4.0 an xs:type
    // of "date" gives Edm.Date and any other type mapped to Edm.DateTime gives Edm.DateTimeOffset.
    return version < 4.0 || !type.equals("Edm.DateTime") ? type : "date".equalsIgnoreCase(xsType) ? "Edm.Date" : "Edm.DateTimeOffset";
  }

  /**
   * The writer of the run's operation type: the service document in Atom ("dsdefault") or JSON
   * ("dsdefault_json"), the rows of a table or action in JSON ("odata_json", "odata_action_json")
   * or Atom ("odata", "odata_action"), the metadata document ("dsmetadata", and "sharepoint" for one
   * table), Swagger 2.0 ("swagger") or OpenAPI 3.0 ("oas"); null for "null" or none, where the
   * service writes the response itself. Any other type is not supported.
   */
  static ODataWriterBase create(StatementVisitor V) throws ActionException {
    // A missing operation type counts as "null", so create returns null instead of throwing.
    String type = PlatformUtils.orDefault(V.getContext().operationType, "null");
    ODataWriterBase writer;
    if (type.equals("dsdefault")) {
      writer = new ServiceDocumentWriter();
    } else if (type.equals("dsdefault_json") || type.equals("odata_json") || type.equals("odata_action_json")) {
      // The flag is true for row responses and false only for the JSON service document.
      writer = new ODataJsonWriter(!type.equals("dsdefault_json"));
    } else if (type.equals("odata") || type.equals("odata_action")) {
      writer = new ODataAtomWriter();
    } else if (type.equals("dsmetadata") || type.equals("sharepoint")) {
      writer = new MetadataDocumentWriter();
    } else if (type.equals("swagger") || type.equals("oas")) {
      writer = new OpenApiWriter(type.equals("oas"));
    } else if (type.equals("null")) {
      return null;
    } else {
      throw new ActionException("dataservices", "The " + type + " response format is not supported.");
    }
    // Set after construction, so no constructor sees the version; missing means 4.0, and a value
    // that is not a number makes parseDouble throw.
    writer.version = Double.parseDouble(PlatformUtils.orDefault(V.getProperties().getValue("odata:defaultversion"), "4.0"));
    return writer;
  }
}
