/*
 * Carries the connection properties to function evaluation and typing.
 */
package RenvaVio;

/**
 * What SQL functions are evaluated and typed with: the connection, and the types of the
 * expressions of the statement (which the SELECT engine gives).
 */
class FunctionContext {
    private final ConnectionProperties3 provider;

    public FunctionContext(ConnectionProperties3 provider) {
        this.provider = provider;
    }

    public ConnectionProperties3 getProvider() {
        return provider;
    }

    /** The type of the values of an expression. */
    public TypeSpec resolveType(Expression expression) throws Exception {
        // This base class never knows a type: every call fails with a Function error that names
        // the expression.
        throw ErrorFactory.create("Function", "The type of {0} is not known here.", new Object[] { expression });
    }
}
