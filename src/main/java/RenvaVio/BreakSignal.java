/*
 * Carries the name of the break element, or "break" when no node is given, with the text "break".
 */
package RenvaVio;

/**
 * Thrown by rsb:break: it ends the loop of the enclosing call, or the script. It passes through the
 * operations between the break and the call unchanged, as they pass on their ActionExceptions.
 */
public class BreakSignal extends ActionException {
  public BreakSignal(ElementNode node) {
    super(node == null ? "break" : node.name, "break");
  }
}
