package RenvaVio;

import java.util.ArrayList;
import java.util.List;

// An array of keyed tuples. The array may be empty, it may have null slots, or it may be filled.
class NestedRowList {
  /**
   * Each entry is one scope's tuples; null entries stand for scopes opened without data.
   */
  private List<List<KeyedTuple>> scopes = new ArrayList<List<KeyedTuple>>();
  private List<KeyedTuple> current;
  private int depth = 0;

  public List<KeyedTuple> getCurrentList() {
    return current;
  }

  public void clear() {
    scopes.clear();
    current = null;
    depth = 0;
  }

  public void add(KeyedTuple tp) {
    if (current == null) {
      // Scopes opened before the first tuple each get a place. For example, depth 3 adds two nulls
      // here, and the new list fills the third place.
      if (depth > 0) {
        // scope interruption during scope
        for (int i = 0; i < depth-1; i++) {
          scopes.add(null);
        }
        depth = 0;
      }
      current = new ArrayList<KeyedTuple>();
      scopes.add(current);
    }
    current.add(tp);
  }

  public void beginScope() {
    // null 'current' to indicate no current scope
    current = null;
    depth++;
  }

  public void endScope() {
    boolean ignoredClose = false;
    if (depth > 0) {
      // scopes opened without data only lower the depth
      depth--;
      // While opened-but-empty scopes remain, closing one removes nothing.
      if (depth != 0) {
        return;
      }
      ignoredClose = true;
    }
    int pos = scopes.size();
    if (!ignoredClose && pos > 0) {
      pos = pos - 1;
      scopes.remove(pos);
    }
    // work out the scope that is left
    current = pos > 0 ? scopes.get(pos - 1) : null;
  }

  public KeyedTuple findByKey(String key) {
    // A null key is matched as an empty key.
    if (key == null) {
      key = "";
    }
    // Searches the innermost scope first, so a nearer tuple hides an outer one with the same key.
    for (int i = scopes.size()-1; i >= 0; i--) {
      List<KeyedTuple> scoped = scopes.get(i);
      if (scoped != null) for (int j = 0; j < scoped.size(); j++) {
        KeyedTuple tuple = scoped.get(j);
        if (key.equals(tuple.getKey())) {
          return tuple;
        }
      }
    }
    return null;
  }
}
