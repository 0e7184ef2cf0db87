/*
 * Splits stored items between a private list of instruction items and an inner MemoryStore that
 * holds every other item plus all key-value entries. A parameter item added while an instruction
 * item is held is set on the first held instruction's value as well as stored, and removing by
 * name also asks that instruction to drop the parameter. Name listings put held instruction names
 * first and stored names after them. Lookups by name check the inner store before the instruction
 * list, and key-value calls go straight to the inner store.
 */
package RenvaVio;

import java.util.ArrayList;

final class CompositeStore extends ItemStore {
  /**
   * List-backed store in which every method holds lock, so adds, removals and scans from different
   * threads do not interleave; duplicate names are allowed and find or remove act on the first
   * match by PlatformUtils.sameName.
   */
  class MemoryStore extends ItemStore {
    private final Object lock = new Object();
    private final ArrayList<StoreItem> store = new ArrayList<StoreItem>();
    private final ArrayList<KeyValueEntry> headers = new ArrayList<KeyValueEntry>();

    @Override
    public void addItem(StoreItem item) {
      synchronized (lock) {
        store.add(item);
      }
    }

    @Override
    public String[] getNames() throws Exception {
      synchronized (lock) {
        // The array is sized and filled under the same lock, so the list size cannot change
        // between the two steps.
        String[] names = new String[store.size()];
        for (int i = 0; i < names.length; i++) {
          StoreItem item = store.get(i);
          names[i] = item.getName();
        }
        return names;
      }
    }

    @Override
    public void removeItem(String name) throws Exception {
      synchronized (lock) {
        for (int i = 0; i < store.size(); i++) {
          StoreItem item = store.get(i);
          if (PlatformUtils.sameName(name, item.getName())) {
            // Only the first matching item is removed; the break stops the scan so later items
            // with the same name stay.
            store.remove(item);
            break;
          }
        }
      }
    }

    @Override
    public StoreItem findItem(String name) {
      synchronized (lock) {
        for (int i = 0; i < store.size(); i++) {
          StoreItem item = store.get(i);
          if (PlatformUtils.sameName(name, item.getName())) {
            return item;
          }
        }
        // Reached when no name matches, including an empty store.
        return null;
      }
    }

    @Override
    public String[] getKeys() throws Exception {
      synchronized (lock) {
        String[] names = new String[headers.size()];
        for (int i = 0; i < names.length; i++) {
          KeyValueEntry kv = headers.get(i);
          names[i] = kv.getKey();
        }
        return names;
      }
    }

    @Override
    public void addKeyValue(KeyValueEntry kv) {
      synchronized (lock) {
        headers.add(kv);
      }
    }

    @Override
    public void removeKeyValue(String key) {
      synchronized (lock) {
        KeyValueEntry kv = null;
        for (int i = 0; i < headers.size(); i++) {
          kv = headers.get(i);
          if (PlatformUtils.sameName(key, kv.getKey())) {
            // Returning after one removal leaves any later entries with the same key in place.
            headers.remove(kv);
            return;
          }
        }
      }
    }

    @Override
    public KeyValueEntry findKeyValue(String key) {
      synchronized (lock) {
        for (KeyValueEntry kv : headers) {
          if (PlatformUtils.sameName(kv.getKey(), key)) {
            return kv;
          }
        }
        return null;
      }
    }
  }

  /**
   * Instruction items go only into this list, never into the inner store, so getNames and findItem
   * read it separately.
   */
  private final ArrayList<StoreItem> aux = new ArrayList<StoreItem>();
  private final ItemStore store;

  public CompositeStore() {
    this.store = new MemoryStore();
  }

  @Override
  public void addItem(StoreItem item) {
    // Any InstructionItem is held here regardless of how many are already held.
    if (item instanceof InstructionItem) {
      aux.add(item);
    } else if (aux.size() > 0 && item instanceof ParameterItem) {
      // Parameters are also passed on to the first instruction.
      StoreItem ins = aux.get(0);
      // When the first held item's value is not an Instruction, the parameter is only stored.
      if (ins.getValue() instanceof Instruction) {
        Instruction instruction = (Instruction) ins.getValue();
        instruction.setParameter(item.getName(), item.getValue());
      }
      store.addItem(item);
    } else {
      store.addItem(item);
    }
  }

  @Override
  public String[] getNames() throws Exception {
    String[] base = store.getNames();
    // With 2 held instructions and 3 stored items the result has 5 entries: instruction names at 0
    // and 1, stored names at 2 to 4.
    String[] res = new String[base.length + aux.size()];
    for (int i = 0; i < aux.size(); i++) {
      StoreItem item = aux.get(i);
      res[i] = item.getName();
    }
    for (int i = aux.size(); i < res.length; i++) {
      res[i] = base[i - aux.size()];
    }
    return res;
  }

  @Override
  public void removeItem(String id) throws Exception {
    // Before the inner store removes the item, the id is passed to the first held instruction's
    // removeParameter, matching how addItem sets parameters on it.
    if (aux.size() > 0) {
      StoreItem ins = aux.get(0);
      if (ins.getValue() instanceof Instruction) {
        Instruction instruction = (Instruction) ins.getValue();
        instruction.removeParameter(id);
      }
    }
    store.removeItem(id);
  }

  @Override
  public StoreItem findItem(String id) {
    // A stored item wins over a held instruction with the same name.
    StoreItem item = store.findItem(id);
    if (item != null) {
      return item;
    }
    for (StoreItem auxItem : aux) {
      if (PlatformUtils.sameName(auxItem.getName(), id)) {
        return auxItem;
      }
    }
    return null;
  }

  @Override
  public String[] getKeys() throws Exception {
    // Key-value entries live only in the inner store.
    return store.getKeys();
  }

  @Override
  public void addKeyValue(KeyValueEntry kv) {
    store.addKeyValue(kv);
  }

  @Override
  public void removeKeyValue(String key) {
    store.removeKeyValue(key);
  }

  @Override
  public KeyValueEntry findKeyValue(String key) {
    return store.findKeyValue(key);
  }
}
