/*
 * Base class that stores the script context for its subclasses.
 */
package RenvaVio;

/**
 * The base of an object that wraps a script context.
 */
class ContextWrapperBase {
  protected final ScriptContext context;

  ContextWrapperBase(ScriptContext context) {
    this.context = context;
  }
}
