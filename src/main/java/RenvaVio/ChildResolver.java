/*
 * Lets an outer resolver clear the state of each nested resolver before it resolves.
 */
package RenvaVio;

/**
 * A resolver nested in another one (one level down); the outer resolver resets it with itself.
 */
interface ChildResolver<S> {
    void resetState();
}
