/*
 * Both methods act on the same settings object: authorize gets the token, and saveTokens stores
 * what the token reply left there.
 */
package RenvaVio;

/**
 * A sign-in: it gets a token for the settings of one OAuth run, and stores the tokens of a token
 * reply (TokenResponseReader hands it the reply through the settings' getResponse).
 */
public interface Authorizer {
  void authorize(ConnectionSettings settings) throws ActionException;

  void saveTokens(ConnectionSettings settings) throws ActionException;
}
