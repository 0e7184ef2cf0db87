/*
 * The access tokens that the Graph API stand-in (GraphApiServer) accepts, each with the id of the
 * user or page it acts for ("me"). The data file seeds it; a sign-in stand-in that shares the store
 * adds the tokens it issues, so that the Graph stand-in accepts them.
 */
package stubs;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenStore {
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Accepts a token for the user or page of the id. */
    public void put(String token, String ownerId) {
        // Tokens here never lapse and none is ever removed, whereas Facebook's tokens expire.
        owners.put(token, ownerId);
    }

    /** The id a token acts for, or null for a token this store does not know. */
    public String owner(String token) {
        return token == null ? null : owners.get(token);
    }

    /** A new token for the user or page of the id. */
    public String issue(String ownerId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = "EAA" + HexFormat.of().formatHex(bytes);
        put(token, ownerId);
        return token;
    }
}
