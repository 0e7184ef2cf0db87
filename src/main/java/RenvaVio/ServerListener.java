package RenvaVio;

/**
 * Specialization of {@link java.util.EventListener} for server events.
 *
 */
public interface ServerListener extends java.util.EventListener
{

	/**
	 * Fired for a request.
	 * @param requestId
	 * @param verb
	 * @param requestLine
	 * @param headersString
	 * @param inputBody 
	 */
	public void onRequest(String requestId, String verb, String requestLine, String headersString, String inputBody);

	/**
	 * Fired for a session.
	 * @param sessionId
	 * @param isOpening
	 * @param user
	 * @param clientIP
	 * @param timeout
	 * @param token 
	 */
	public void onSession(String sessionId, boolean isOpening, String user, String clientIP, long timeout, String token);

	/**
	 * Fired for an authentication attempt.
	 * @param requestId
	 * @param user 
	 * @param isSuccess
	 * @param isCached
	 * @param authtype
	 * @param scope 
	 * @param token 
	 * @param error 
	 */
	public void onAuthentication(String requestId, String user, boolean isSuccess, boolean isCached, String authtype, String scope, String token, String error);

	/**
	 * Fired for an error.
	 * @param code
	 * @param description
	 */
	public void onError(int code, String description);

}
