package RenvaVio;

/**
 * The base of the context of a call.
 */
class CallContext {
}
