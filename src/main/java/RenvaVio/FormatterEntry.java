/*
 * Holds one immutable row of the formatter listing, filled by the registry and read back through
 * getters; getTypeName turns the numeric kind into its text.
 */
package RenvaVio;

/**
 * A formatter as the formatter listing shows it: its class, the short name templates use, its kind
 * (2 attribute, 3 item, 4 feed formatter), and the library and module it comes from.
 */
public class FormatterEntry {
  private final String className;
  private final String shortName;
  private final int kind;
  private final String library;
  private final String module;

  public FormatterEntry(String className, String shortName, int kind, String library, String module) {
    this.className = className;
    this.shortName = shortName;
    this.kind = kind;
    this.library = library;
    this.module = module;
  }

  public String getClassName() {
    return className;
  }

  public String getShortName() {
    return shortName;
  }

  public int getKind() {
    return kind;
  }

  /** attribute, item or feed: the type the listing's input "type" selects. */
  public String getTypeName() {
    // Any kind other than 2 or 3 reads as feed, so kind 4 gives feed, and so would 5.
    return kind == 2 ? "attribute" : kind == 3 ? "item" : "feed";
  }

  public String getLibrary() {
    return library;
  }

  public String getModule() {
    return module;
  }
}
