/*
 * Each operation runs initialize and then requireToken, then fills the shared requestParams and
 * sends them through executeRequest with itself as the collector, so reply rows land in results
 * through collectResult. send builds the URL from GraphURL, Version and a path and reads the reply
 * as JSON. replyValue then reads the first collected row. Outputs go to the action context, and
 * each result is pushed as an item.
 */
package RenvaVio;

/**
 * The Graph operations that change data, or only try the connection, on the request helpers of
 * AbstractGraphConnector: facebookadoInsertOperation (Insert), facebookadoDeleteOperation (Delete)
 * and facebookadoTestConnection (TestConnection); facebookadoUploadPhoto and facebookadoUploadVideo
 * (UploadPhoto, UploadVideo) through FacebookMediaUploader. The rows of a reply collect in results.
 */
abstract class GraphOperation extends AbstractGraphConnector implements InsightAction, ResourceHandle {
  @Override
  public void collectResult(ResultRow row) {
    // Reply rows arrive as RequestLogEntry and only their property sets are kept, which is why
    // replyValue casts to PropertySet.
    results.add(((RequestLogEntry)row).getProperties());
  }

  /** Fails when the connection has no access token (with InitiateOAuth on, once it has signed in). */
  protected void requireToken() throws ActionException {
    // With OAuth on, its settings go into requestParams first, so a token obtained by signing in
    // passes the check below.
    if (OAuthHelper.isOAuthEnabled(connection)) {
      OAuthHelper.applyOAuthSettings(context, connection, requestParams);
    }
    if (PlatformUtils.isEmpty(OAuthHelper.getAccessToken(connection))) {
      throw FacebookMessages.formatError("OperationException", FacebookMessages.ERR_ACCESS_TOKEN_REQUIRED);
    }
  }

  /** Sends requestParams with the method to {Graph URL}v{Version}/{path}, reading the reply at /json. */
  protected void send(String method, String path) throws ActionException {
    requestParams.setValue("Method", method);
    // The base comes from FacebookParams.getGraphUrl, with the Graph API's address as its
    // fallback; the trailing question mark lets query parameters be appended.
    requestParams.setValue("URL", FacebookParams.getGraphUrl(requestParams.getValue("GraphURL"), "https://graph.facebook.com/") + "v" + requestParams.getValue("Version") + "/" + path + "?");
    requestParams.setValue("ItemXPath", "/json");
    executeRequest(new GraphUrlBuilder(), requestParams, this);
  }

  /** The value of the first reply row, or null. */
  protected String replyValue(String name) {
    return results.isEmpty() ? null : ((PropertySet)results.get(0)).getValue(name);
  }

  /**
   * facebookadoInsertOperation: POSTs the row's writable columns (FieldName/Fieldvalue, see
   * fillFieldParams) to {target}/{relationtype}, the target being the row's Target, else the
   * connection's, else the script's defaulttarget. Pushes the new object's ID.
   */
  public static class Insert extends GraphOperation {
    @Override
    public void execute(ActionContext context) throws ServiceException {
      initialize(context);
      requireToken();
      buildColumnMap();
      // The row's own target wins; the loop fills an empty target from targetId and then from
      // defaulttarget, so targetId 123 with an empty row target gives 123.
      String target = ColumnTypes.findValue(query.getResource().getElements(), "target");
      for (String other : new String[] { targetId, requestParams.getValue("defaulttarget") }) {
        target = PlatformUtils.isEmpty(target) ? other : target;
      }
      // An empty target fails only when targetrequired is true, in any letter case; otherwise the
      // operation goes on with the target empty.
      if (PlatformUtils.isEmpty(target) && "true".equalsIgnoreCase(requestParams.getValue("targetrequired"))) {
        throw FacebookMessages.formatError("OperationException", FacebookMessages.ERR_TARGET_REQUIRED);
      }
      requestParams.setValue("Target", target);
      String relation = requestParams.getValue("relationtype");
      // When fillFieldParams returns false no request is sent and the pushed ID falls back to the
      // target.
      if (fillFieldParams()) {
        // Target is read back after fillFieldParams, so the POST uses whatever Target holds by
        // then.
        target = requestParams.getValue("Target");
        java.util.List<String> fields = requestParams.getValues("FieldName");
        // Only a likes relation may post without FieldName values.
        if (!"likes".equals(relation) && fields == null) {
          throw FacebookMessages.formatError("OperationException", FacebookMessages.ERR_INVALID_INSERT);
        }
        // A feed post needs a field named exactly message, link or attached_media, ignoring case;
        // a field such as message_tags does not count.
        if ("feed".equals(relation) && fields.stream().noneMatch(f -> f.matches("(?i)message|link|attached_media"))) {
          throw FacebookMessages.formatError("OperationException", FacebookMessages.ERR_POST_LINK_OR_MESSAGE);
        }
        try {
          send("POST", target + "/" + relation);
        }
        catch (ActionException e) {
          // For likes the failure is rewrapped with the target and the original message, keeping
          // its code; other errors pass through unchanged.
          throw "likes".equals(relation) ? FacebookMessages.formatError(e.getCode(), FacebookMessages.ERR_LIKE_ID, target, e.getMessage()) : e;
        }
      }
      // The reply's id is preferred; with no reply row, or no id in it, the target stands in.
      context.setOutput("ID", replyValue("id") != null ? replyValue("id") : target);
      context.pushItem(null, null);
    }
  }

  /** facebookadoDeleteOperation: DELETEs the object of the row's ID, and pushes that ID. */
  public static class Delete extends GraphOperation {
    @Override
    public void execute(ActionContext context) throws ServiceException {
      initialize(context);
      requireToken();
      String id = context.getInput("ID");
      // Empty and missing IDs both fail before any request is sent.
      if (PlatformUtils.isEmpty(id)) {
        throw FacebookMessages.formatError("OperationException", FacebookMessages.ERR_MUST_SPECIFY_OPERATION, "ID", "DELETE");
      }
      try {
        send("DELETE", id);
      }
      catch (ActionException e) {
        // Every failure is rewrapped with the ID and the original message, keeping the error code.
        throw FacebookMessages.formatError(e.getCode(), FacebookMessages.ERR_DELETE_ID, id, e.getMessage());
      }
      context.setOutput("ID", id);
      context.pushItem(null, null);
    }
  }

  /** facebookadoTestConnection: GETs the token's own object (me), which fails for a token the Graph API refuses. */
  public static class TestConnection extends GraphOperation {
    @Override
    public void execute(ActionContext context) throws ServiceException {
      initialize(context);
      requireToken();
      // Asking only for id keeps the reply small; the reply rows are collected, but nothing is
      // pushed or output.
      requestParams.setValue("ID", "me");
      requestParams.setValue("Fields", "id");
      executeRequest(new GraphObjectRequest(), requestParams, this);
    }
  }

  /**
   * facebookadoUploadPhoto: uploads the FileSource (a local file, sent as multipart form data) or
   * the URL (sent as url=) to the photos of the Target (FacebookMediaUploader), with the Caption, and
   * published unless Publish is false; pushes the reply's Id and Post_Id.
   */
  public static class UploadPhoto extends GraphOperation {
    protected String mediaType = "photos";

    @Override
    public void execute(ActionContext context) throws ServiceException {
      initialize(context);
      requireToken();
      // A non-empty FileSource takes precedence over URL.
      String source = PlatformUtils.defaultIfEmpty(context.getInput("FileSource"), context.getInput("URL"));
      if (PlatformUtils.isEmpty(source)) {
        throw FacebookMessages.formatError("OperationException", FacebookMessages.ERR_UPLOAD_SOURCE, mediaType);
      }
      requestParams.setValue("Source", source);
      requestParams.setValue("MediaType", mediaType);
      requestParams.setValue("published", context.getInput("Publish"));
      // Each row the uploader returns is merged into the output item and pushed on its own.
      for (ResultRow row : context.queryOperation(new FacebookMediaUploader(), requestParams)) {
        context.getOutputItem().merge(row, true);
        context.pushItem(null, null);
      }
    }
  }

  /** facebookadoUploadVideo: the same to the videos of the Target, with Title and Description (file_url= for a URL); pushes the Id. */
  public static class UploadVideo extends UploadPhoto {
    /**
     * Only the media type differs; UploadPhoto's execute does the rest.
     */
    public UploadVideo() {
      mediaType = "videos";
    }
  }
}
