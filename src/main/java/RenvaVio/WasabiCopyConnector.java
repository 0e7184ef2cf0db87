/*
 * Copies objects in Wasabi storage on top of CloudStorageBase, supplying Wasabi request builder,
 * error handler and response parser factories plus lists that the base class fills. A copy clears
 * headers, builds the request body for the current S3RequestContext, adds a Destination header
 * and, when overwriteOnRename is on, an Overwrite header, then sends it. Part progress and object
 * events go to the source object only when it implements TransferListener. Config handling adds
 * OverwriteOnRename and rejects several S3-only property names with error 202.
 */
package RenvaVio;

import java.util.Vector;

public class WasabiCopyConnector extends CloudStorageBase {
  private TransferListener listener = null;
  /**
   * Defaults to true and is restored by resetState on construction and on every reset.
   */
  private boolean overwriteOnRename;

  private Vector objectList = new Vector();
  private Vector prefixList = new Vector();
  private Vector rowList = new Vector();

  private ListOptions listOptions = new ListOptions();
  private TransferOptions transferOptions = new TransferOptions();

  public WasabiCopyConnector(Object source, Object creds) {
    super(source, creds, 3);
    // With any other source, listener stays null and progress and object events are dropped.
    if (source instanceof TransferListener) {
      listener = (TransferListener) source;
    }
    resetState();
  }

  /**
   * Restores local options only; reset calls this after the base class reset.
   */
  private void resetState() {
    overwriteOnRename = true;
    listOptions.reset();
    transferOptions.reset();
  }

  protected WasabiRequestBuilder newRequestBuilder() {
    return new WasabiRequestBuilder();
  }

  protected WasabiResponseParser newResponseParser() {
    return new WasabiResponseParser();
  }

  protected WasabiErrorHandler newErrorHandler() {
    return new WasabiErrorHandler();
  }

	/*
	** Lists handed to the base class; created again if null.
	*/

  @Override
  protected Vector objects() {
    // Each list accessor recreates its list when it is null, so the base class never receives
    // null.
    if (objectList == null) {
      objectList = new Vector();
    }
    return objectList;
  }

  @Override
  protected Vector prefixes() {
    if (prefixList == null) {
      prefixList = new Vector();
    }
    return prefixList;
  }

  @Override
  protected Vector rows() {
    if (rowList == null) {
      rowList = new Vector();
    }
    return rowList;
  }

	/**
	 * Resets the connector.
	 */
  @Override
  public void reset() throws ConnectorException {
    // The base class resets first, then the local options return to their defaults.
    super.reset();
    resetState();
  }

	/**
	 * Returns the value of the config property.
	 *
	 * @param prop The config property.
	 * @return The value of the config property.
	 *
	 * @throws ConnectorException
	 */
  @Override
  protected String getConfigValue(ConfigProperty prop) throws ConnectorException {
    if (prop.hasName("OverwriteOnRename")) {
      if (prop.isGet()) {
        // Returned as the text "true" or "false".
        return "" + overwriteOnRename;
      }
      else {
        overwriteOnRename = prop.getBooleanValue();
        return "";
      }
    }
    else if (prop.hasName("EnableTransferAcceleration")
      || prop.hasName("UseTransferAcceleration")
      || prop.hasName("StorageClass")
      || prop.hasName("ProductToken")
      || prop.hasName("UserToken")
      || prop.hasName("UseServerSideEncryption")) {
      // These names are refused here instead of reaching the base class handler.
      throw new ConnectorException(202,
        "Unknown config property name \"" + prop.getName() + "\".");
    }
    else {
      return super.getConfigValue(prop);
    }
  }

  public void copy(String shardKey, String targetPartition) throws ConnectorException {
    // shardKey goes to the request body builder and targetPartition becomes the Destination
    // header; passing false leaves out the X-Wasabi-Prefix header.
    copyObject(shardKey, targetPartition, false);
  }

  private void copyObject(String srcBucket, String srcKey, boolean srcAuthorized) {
    // Clearing first keeps headers from an earlier request off this one.
    clearHeaders();
    XmlStringBuilder xmle = new XmlStringBuilder();
    buildRequest(S3RequestContext.current(), srcBucket, xmle);
    addHeader("Destination", srcKey);
    if (overwriteOnRename) {
      addHeader("Overwrite", "true");
    }
    if (srcAuthorized) {
      addHeader("X-Wasabi-Prefix", "true");
    }
    sendRequest(xmle.getText(), 8, "");
  }

  /**
   * Forwards part progress to the listener, if any.
   */
  @Override
  public void onPartProgress(int bytesTransferred, int totalBytes, boolean[] chunks) {
    if (listener != null) {
      listener.onPartProgress(bytesTransferred, totalBytes, chunks);
    }
  }

  @Override
  public void onObjectEvent(int eventType, String eventName, String lastModified,
                            long objectSize, String createdDate, String variant,
                            String encryption) {
    if (listener != null) {
      listener.onObjectEvent(eventType, eventName, lastModified, objectSize, createdDate, variant, encryption);
    }
  }

  @Override
  protected ResponseReader createReader() {
    // The reader, writer and builder factories delegate to the new* methods, so a subclass can
    // replace each one separately.
    return newErrorHandler();
  }

  @Override
  protected ResponseWriter createWriter() {
    return newResponseParser();
  }

  @Override
  protected S3RequestBuilder createBuilder() {
    return newRequestBuilder();
  }
}
