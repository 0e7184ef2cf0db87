/*
 * An immutable name and value pair. The value is the text as written, with no parsing here.
 */
package RenvaVio;

/**
 * One attribute of a script element, as written in the script.
 */
public class AttributeNode {
  private final String name;
  private final String value;

  public AttributeNode(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
