/*
 * Models a named call with an ordered argument list and an optional alias, and renders itself back
 * to SQL text; the registry and the rewriters read its name and arguments.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A function call, NAME(arguments); COUNT(*) has the single argument *.
 */
class FunctionCall extends NamedExpression implements FunctionExpression {
    private final List<Expression> arguments;

    public FunctionCall(String name, String alias, List<Expression> arguments) {
        super(name);
        this.alias = alias;
        // A null argument list becomes an empty, mutable one, so getArguments never returns null.
        this.arguments = arguments == null ? new ArrayList<Expression>() : arguments;
    }

    public FunctionCall(String name, ExpressionList arguments) {
        this(name, null, arguments);
    }

    public FunctionCall(String name, String alias, ExpressionList arguments) {
        // Copies the items into an ArrayList so that the argument list can be changed later.
        this(name, alias, new ArrayList<Expression>(Arrays.asList(arguments.getItems())));
    }

    public List<Expression> getArguments() {
        return arguments;
    }

    @Override
    public boolean hasAlias() {
        return alias != null;
    }

    /** The call's SQL text, without its alias. */
    public String getCallText() {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(arguments.get(i));
        }
        return sb.append(')').toString();
    }

    @Override
    public String toString() {
        // Example: name SUM, one argument that prints as x, and alias t give SUM(x) AS t; with no
        // alias the text is just SUM(x).
        return getCallText() + (alias == null ? "" : " AS " + alias);
    }
}
