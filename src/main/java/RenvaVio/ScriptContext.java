package RenvaVio;

/**
 * The context a script runs in.
 */
interface ScriptContext {
}
