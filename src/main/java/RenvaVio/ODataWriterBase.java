package RenvaVio;

import java.io.IOException;

/**
 * The base of the writers of an OData response. The host writes each row the run pushes as it
 * comes (writeEntity) and the rest at the end (writeDocument); flush sends what the writer has
 * written to the run's response stream. create() picks the writer for the run's operation type.
 */
public abstract class ODataWriterBase {
  protected final StringBuilder output = new StringBuilder();
  protected boolean initialized;
  /** The OData version of the response (odata:defaultversion). */
  protected double version;
  /** The workspace title; null gives the default. */
  protected String title;
  protected String indent1 = "  ";
  protected String indent2 = "    ";
  protected String indent3 = "      ";

  public abstract void writeDocument(StatementVisitor V) throws ActionException;

  public abstract void writeEntity(StatementVisitor V, PropertySet p) throws ActionException;

  protected abstract String contentType(StatementVisitor V) throws ActionException;

  protected void flush(StatementVisitor V) throws ActionException {
    try {
      V.responseWriter.write(PlatformUtils.toBytes(output.toString()));
    } catch (IOException e) {
      throw new ActionException("dataservices", ExceptionText.getMessage(e), e);
    }
    output.setLength(0);
  }

  /**
   * The writer of the run's operation type: the service document in Atom ("dsdefault") or JSON
   * ("dsdefault_json"), an entity set in JSON ("odata_json"); null for "null" or none, where the
   * service writes the response itself. Any other type is not supported.
   */
  static ODataWriterBase create(StatementVisitor V) throws ActionException {
    String type = PlatformUtils.orDefault(V.getContext().operationType, "null");
    ODataWriterBase writer;
    if (type.equals("dsdefault")) {
      writer = new ServiceDocumentWriter();
    } else if (type.equals("dsdefault_json") || type.equals("odata_json")) {
      writer = new ODataJsonWriter(type.equals("odata_json"));
    } else if (type.equals("null")) {
      return null;
    } else {
      throw new ActionException("dataservices", "The " + type + " response format is not supported.");
    }
    writer.version = Double.parseDouble(PlatformUtils.orDefault(V.getProperties().getValue("odata:defaultversion"), "4.0"));
    return writer;
  }
}
