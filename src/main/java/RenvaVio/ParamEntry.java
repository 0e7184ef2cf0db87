package RenvaVio;

/**
 * A named parameter value: a text, or a list of nested entries (an Oracle descriptor's
 * NAME=(N=v)(N=v) groups).
 */
class ParamEntry {
  String name;
  Object value;

  public ParamEntry(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }
}
