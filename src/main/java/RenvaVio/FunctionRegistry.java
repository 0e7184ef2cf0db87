/*
 * Builds the singleton's table of bindings in its constructor and serves lookups from it under the
 * instance lock. find first offers the call to each rewriter, and a rewritten call is resolved
 * again through bind. Otherwise find looks up the name and checks the argument count before it
 * returns the binding. lookup makes the same name and count test but returns null instead of
 * failing.
 */
package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The one registry of the SQL functions that the driver evaluates, scalar functions and aggregates
 * (COUNT aside, which the SELECT engine counts itself). Functions are found by name, ignoring
 * case; a call that a rewriter knows (DATE_ADD(d, INTERVAL 1 DAY)) is found as its rewritten form
 * (DATEADD('DAY', 1, d)).
 */
final class FunctionRegistry {
    public static final FunctionRegistry INSTANCE = new FunctionRegistry();

    /**
     * A later register under the same name, in any case, replaces the earlier binding.
     */
    private final Map<String, FunctionBinding> functions = new TreeMap<String, FunctionBinding>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Tried in array order; the first rewriter that accepts a call rewrites it.
     */
    private final FunctionRewriter[] rewriters = { new DateAddRewriter() };

    private FunctionRegistry() {
        register(new AsciiFunction());
        register(new AvgFunction(null, null));
        register(new DateAddFunction());
        register(new DateFormatFunction());
        register(new DateTime2FromPartsFunction());
        register(new MaxFunction(true));
    }

    public synchronized void register(FunctionBinding function) {
        functions.put(function.getName(), function);
    }

    /** The function of the call; the function's own error when it takes another number of arguments. */
    public FunctionBinding find(FunctionCall call) throws Exception {
        Expression rewritten = rewrite(call);
        // The rewritten form goes through bind, which casts it to FunctionCall and runs find on it
        // again.
        if (rewritten != call) return bind(rewritten);
        FunctionBinding f;
        synchronized (this) {
            f = functions.get(call.getName());
        }
        if (f == null) {
            throw ErrorFactory.create("SqlFunction", "The function {0} with {1} arguments is not supported.",
                    new Object[] { call.getName().toUpperCase(), call.getArguments().size() });
        }
        // An array of nulls as long as the call's argument list, so validateArgs tests only the
        // count.
        f.validateArgs(new Object[call.getArguments().size()]);
        return f;
    }

    /** The function of that name that takes that many arguments, or null. */
    public synchronized FunctionBinding lookup(String name, int argCount, Object argTypes) {
        FunctionBinding f = functions.get(name);
        // Example: for a function that takes 1 to 3 arguments, an argCount of 0 or 4 gives null.
        return f == null || argCount < f.getMinArgs() || argCount > f.getMaxArgs() ? null : f;
    }

    public FunctionBinding bind(Expression call) throws Exception {
        return find((FunctionCall) call);
    }

    /** The call as a rewriter gives it (ADDDATE, DATE_ADD, SUBDATE and DATE_SUB as DATEADD), else the call itself. */
    public Expression rewrite(FunctionCall call) throws Exception {
        for (FunctionRewriter rewriter : rewriters) {
            if (rewriter.canRewrite(call)) return rewriter.rewrite(call);
        }
        return call;
    }
}
