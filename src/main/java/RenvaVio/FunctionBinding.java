package RenvaVio;

/**
 * A SQL function of the function registry: its name, the number of arguments it takes, whether the
 * data source evaluates it, and its evaluation on argument values.
 */
abstract class FunctionBinding {
    private final String name;
    private final int minArgs;
    private final int maxArgs;

    protected FunctionBinding(String name, int minArgs, int maxArgs) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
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

    public abstract Object evaluate(Object[] args) throws Exception;
}
