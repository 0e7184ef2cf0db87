/*
 * Matches an element's name against one keyword's spellings and hands back the matching spelling.
 */
package RenvaVio;

/**
 * The spellings of one statement keyword in the script dialects: bare, rsb:, api: and arc:.
 */
public class DialectKeyword {
  private final String[] names;

  public DialectKeyword(String... names) {
    this.names = names;
  }

  /** The spelling the element uses, matched without regard to case; the element's name when none matches. */
  public String resolveName(ElementNode node) {
    // The first spelling that matches in any case wins.
    for (String name : names) {
      if (name.equalsIgnoreCase(node.name)) {
        return name;
      }
    }
    // Returns null only when node.name is null; an unmatched element keeps its own name.
    return node.name;
  }

  /**
   * Gives the same result as resolveName.
   */
  public String resolve(ElementNode node) {
    return resolveName(node);
  }
}
