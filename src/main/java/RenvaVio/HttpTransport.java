package RenvaVio;

/**
 * A transport an OAuthConfig may carry for its requests; nothing in the driver sets one, so the
 * requests go through WebTransport.
 */
public interface HttpTransport {
}
