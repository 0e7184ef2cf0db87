package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call, NAME(arguments); COUNT(*) has the single argument *.
 */
class FunctionCall extends NamedExpression {
    private final List<Expression> arguments;

    public FunctionCall(String name, String alias, List<Expression> arguments) {
        super(name);
        this.alias = alias;
        this.arguments = arguments == null ? new ArrayList<Expression>() : arguments;
    }

    public List<Expression> getArguments() {
        return arguments;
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
        return getCallText() + (alias == null ? "" : " AS " + alias);
    }
}
