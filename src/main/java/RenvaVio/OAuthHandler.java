package RenvaVio;

/**
 * A handler an OAuthConfig may carry for its exchange; nothing in the driver sets one, so the
 * flow runs without.
 */
public interface OAuthHandler {
}
