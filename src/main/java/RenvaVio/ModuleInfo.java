/*
 * Pairs a name with a file path; ModuleRegistry finds modules by name, ignoring case.
 */
package RenvaVio;

/**
 * A module: a library (jar) that holds operations and formatters, named by its file name without
 * the extension.
 */
public class ModuleInfo {
  private final String name;
  private final String path;

  public ModuleInfo(String name, String path) {
    this.name = name;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  /** The path of the library file. */
  public String getPath() {
    return path;
  }
}
