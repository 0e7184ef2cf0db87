/*
 * A script statement that evaluates its value template and stores the result through the visitor
 * under the attr and item names.
 */
package RenvaVio;

/**
 * The set statement: attr="[item.]name" gets the evaluated value (the value attribute, else the
 * element's text). A name without an item belongs to _input; a named item is created when missing.
 */
public class ValueNode implements ScriptStatement {
  private final ElementNode node;

  public ValueNode(ElementNode node) {
    this.node = node;
  }

  @Override
  public void accept(StatementVisitor visitor) throws ServiceException {
    String text = node.getAttribute("value");
    // The value attribute wins over the body even when it is empty, because only null falls back
    // to the body.
    String value = new TemplateText(text == null ? node.body : text, node, false).evaluate(visitor);
    visitor.setValue(node.getAttribute("attr"), node.getAttribute("item"), value);
  }
}
