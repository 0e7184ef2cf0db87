/*
 * Builds the OperationSet that maps each operation name a script may call to the class that
 * implements it. Each call builds a new set, registering the same fixed names.
 */
package RenvaVio;

/**
 * The operations every connection's scripts can call.
 */
public final class DefaultOperations {
  /**
   * Holds only the static factory, so it is never instantiated.
   */
  private DefaultOperations() {
  }

  public static OperationSet create() {
    OperationSet operations = new OperationSet();
    // The names are the keys scripts call by. One class may sit under several names, as
    // FacebookOAuthHandler does for GetAccessToken and RefreshOAuthAccessToken.
    operations.register("coreClearMetadataCache", ClearMetadataCacheOperation.class);
    operations.register("coreInstallLicense", InstallLicenseOperation.class);
    operations.register("coreListIndexes", ListIndexesOperation.class);
    operations.register("DaemonSysOperation", SysTableQuery.class);
    operations.register("facebookadoCreateAppInsightSchema", AppInsightsSchemaWriter.class);
    operations.register("facebookadoCreateInsightSchema", InsightSchemaCreator.class);
    // The Graph write and test operations are nested classes of GraphOperation, each registered
    // under its own name.
    operations.register("facebookadoDeleteOperation", GraphOperation.Delete.class);
    operations.register("facebookadoGetAccessToken", FacebookOAuthHandler.class);
    operations.register("facebookadoGetUserAuthorizationUrl", OAuthAuthorizationUrl.class);
    operations.register("facebookadoInsertOperation", GraphOperation.Insert.class);
    operations.register("facebookadoRefreshOAuthAccessToken", FacebookOAuthHandler.class);
    operations.register("facebookadoRetrieveInsights", InsightsTable.class);
    operations.register("facebookadoSelectOperation", FacebookGraphQuery.class);
    operations.register("facebookadoTestConnection", GraphOperation.TestConnection.class);
    operations.register("facebookadoUploadPhoto", GraphOperation.UploadPhoto.class);
    operations.register("facebookadoUploadVideo", GraphOperation.UploadVideo.class);
    operations.register("rsbGetInfo", ScriptInfoOperation.class);
    operations.register("rsbListConnectors", ConnectorListing.class);
    operations.register("rsbListFormatters", FormatterLister.class);
    return operations;
  }
}
