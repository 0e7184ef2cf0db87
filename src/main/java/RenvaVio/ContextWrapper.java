/*
 * Exposes a ScriptContext through the behaviour of ContextWrapperBase.
 */
package RenvaVio;

class ContextWrapper extends ContextWrapperBase {
  public ContextWrapper(ScriptContext cont) {
    super(cont);
  }
}
