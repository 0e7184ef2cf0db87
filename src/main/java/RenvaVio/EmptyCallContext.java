package RenvaVio;

// A call context that adds nothing to its base.
class EmptyCallContext extends CallContext {
}
