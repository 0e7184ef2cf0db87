/*
 * Holds the engine untyped, so a user casts it to the Mac or Signature it is.
 */
package RenvaVio;

/**
 * A keyed algorithm of a crypto provider: a javax.crypto.Mac or a java.security.Signature.
 */
class AlgorithmEngine {
    final Object engine;

    AlgorithmEngine(Object engine) {
        this.engine = engine;
    }
}
