/*
 * An S3 request builder whose default endpoint is Wasabi's.
 */
package RenvaVio;

/**
 * Request URLs of Wasabi: path style on its endpoint.
 */
public class WasabiRequestBuilder extends S3RequestBuilder {
  @Override
  protected String defaultEndpoint() {
    return "https://s3.wasabisys.com";
  }
}
