/*
 * Subclasses supply evaluate, while the base carries the name, the result type and the bounds on
 * the argument count. The registry checks the count with validateArgs before it hands a binding
 * out. bind lets a function that keeps state get a separate instance per call, and the default
 * returns the shared instance.
 */
package RenvaVio;

import java.util.List;

/**
 * A SQL function of the function registry: its name, the JDBC type of its result (-99: the type of
 * its first argument), the number of arguments it takes, whether the data source evaluates it, and
 * its evaluation on argument values.
 */
abstract class FunctionBinding {
    protected String name;
    protected int type;
    protected int minArgs;
    protected int maxArgs;

    protected FunctionBinding(String name, int type, int minArgs, int maxArgs) {
        this.name = name;
        this.type = type;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getMinArgs() {
        return minArgs;
    }

    public int getMaxArgs() {
        return maxArgs;
    }

    /** True for a function that the data source evaluates; the driver evaluates the others. */
    public boolean isServerSide() {
        return false;
    }

    /** The function for one call with these operands: this one, unless it keeps state per call. */
    public FunctionBinding bind(FunctionContext context, List<Expression> operands) throws Exception {
        // Without an override every call shares this one instance, so evaluate must keep no
        // per-call state.
        return this;
    }

    /** Fails unless the function takes that many arguments. */
    public void validateArgs(Object[] args) throws ServiceException {
        if (args.length < minArgs || args.length > maxArgs) {
            // The count is shown as one number when the bounds match and as a range otherwise:
            // bounds 1 and 3 with four arguments report "1 to 3" and 4.
            throw ErrorFactory.create("Function", "The function {0} takes {1} argument(s), not {2}.", new Object[] { name,
                    minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs, args.length });
        }
    }

    /** The result for the values of the arguments (of an aggregate: the values of its group). */
    public abstract Object evaluate(FunctionContext context, Object[] args) throws Exception;
}
