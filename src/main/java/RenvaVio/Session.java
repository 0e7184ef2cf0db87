/*
 * Supplies the resolver's function registry and one ValueFormatter kept for the session's
 * lifetime. The scope argument does not change which registry is returned.
 */
package RenvaVio;

/**
 * What SelectResolver knows beyond the statement: the functions.
 */
class Session {
    private final ValueFormatter formatter = new ValueFormatter();

    public FunctionRegistry getFunctionCatalog(int scope) {
        return FunctionRegistry.INSTANCE;
    }

    public ValueFormatter getValueFormatter() {
        return formatter;
    }
}
