/*
 * Collects page tokens in the order they arrive, behind one lock, so add and getTokens may run on
 * different threads; getTokens hands back a snapshot array.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Page tokens an operation queues at once in the session's state store, under "tokenlist".
 */
public class TokenList {
  private final List<String> tokens = new ArrayList<String>();

  public synchronized void add(String token) {
    tokens.add(token);
  }

  public synchronized String[] getTokens() {
    return tokens.toArray(new String[0]);
  }
}
