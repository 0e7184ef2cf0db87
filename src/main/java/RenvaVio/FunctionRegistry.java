package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The one registry of the SQL functions that the driver evaluates (aggregates aside, which the
 * SELECT engine computes per group). Functions are found by name, ignoring case.
 */
final class FunctionRegistry {
    public static final FunctionRegistry INSTANCE = new FunctionRegistry();

    private final Map<String, FunctionBinding> functions = new TreeMap<String, FunctionBinding>(String.CASE_INSENSITIVE_ORDER);

    private FunctionRegistry() {
    }

    public synchronized void register(FunctionBinding function) {
        functions.put(function.getName(), function);
    }

    /** The function of the call, checked against its argument count. */
    public FunctionBinding find(FunctionCall call) throws Exception {
        FunctionBinding f = lookup(call.getName(), call.getArguments().size(), null);
        if (f == null) {
            throw ErrorFactory.create("SqlFunction", "The function {0} with {1} arguments is not supported.",
                    new Object[] { call.getName().toUpperCase(), call.getArguments().size() });
        }
        return f;
    }

    /** The function of that name that takes that many arguments, or null. */
    public synchronized FunctionBinding lookup(String name, int argCount, Object argTypes) {
        FunctionBinding f = functions.get(name);
        return f == null || argCount < f.getMinArgs() || argCount > f.getMaxArgs() ? null : f;
    }

    public FunctionBinding bind(Expression call) throws Exception {
        return find((FunctionCall) call);
    }
}
