/*
 * The base of the scalar functions. It passes the name, the result type and the argument-count
 * bounds to FunctionBinding, and treats only Java null as SQL NULL.
 */
package RenvaVio;

/**
 * A scalar SQL function that the driver evaluates on the values of its arguments.
 */
abstract class SqlFunction extends FunctionBinding {
    protected SqlFunction(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }

    protected boolean isNull(Object value) {
        return value == null;
    }
}
