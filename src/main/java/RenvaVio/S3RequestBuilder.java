/*
 * Joins an endpoint and a target into a path-style S3 URL, and each subclass supplies its
 * provider's default endpoint.
 */
package RenvaVio;

import java.net.URI;

/**
 * Builds the URL of an S3 request in path style: the endpoint, then the target ("bucket" or
 * "bucket/key") with each path segment percent-encoded.
 */
public abstract class S3RequestBuilder {
  /** The provider's endpoint, used while the URL setting is empty. */
  protected abstract String defaultEndpoint();

  public URI url(String endpoint, String target) {
    // One trailing slash is dropped so the join adds no second slash after the endpoint.
    String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    return URI.create(base + "/" + PlatformUtils.encodeUrlPath(target));
  }
}
