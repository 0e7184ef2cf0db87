/*
 * A mutable tree node of a parsed script; its attributes and children keep the order in which they
 * were added.
 */
package RenvaVio;

import java.util.Vector;

/**
 * One element of a parsed script: its name, attributes, text, children, the line it starts on,
 * and the statement bound to it.
 */
public class ElementNode {
  public final String name;
  public final Vector<AttributeNode> attributes = new Vector<AttributeNode>();
  public String body = "";
  public int location;
  public ScriptStatement definition;
  private final Vector<ElementNode> children = new Vector<ElementNode>();

  public ElementNode(String name) {
    this.name = name;
  }

  /** The statement keyword: the name without an rsb:, api: or arc: prefix, in lower case. */
  public String getKeyword() {
    int colon = name.indexOf(':');
    // Examples: "rsb:Set" gives "set"; "Call" gives "call", because with no colon substring(0)
    // keeps the whole name; "xsl:if" gives null.
    String prefix = colon < 0 ? "" : name.substring(0, colon).toLowerCase();
    boolean script = prefix.isEmpty() || prefix.equals("rsb") || prefix.equals("api") || prefix.equals("arc");
    return script ? name.substring(colon + 1).toLowerCase() : null;
  }

  /** The value of an attribute, matched without regard to case; null when absent. */
  public String getAttribute(String attrName) {
    // When names repeat, the first attribute added wins.
    for (AttributeNode a : attributes) {
      if (a.getName().equalsIgnoreCase(attrName)) {
        return a.getValue();
      }
    }
    return null;
  }

  public int getChildCount() {
    return children.size();
  }

  public ElementNode getChild(int index) {
    // index runs from 0 to getChildCount() - 1; outside that range Vector.get throws
    // ArrayIndexOutOfBoundsException.
    return children.get(index);
  }

  public void addChild(ElementNode child) {
    children.add(child);
  }
}
