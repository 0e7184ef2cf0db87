/*
 * evaluate turns each value into a BigDecimal: dates by their milliseconds and everything else by
 * its trimmed text. It sums them, divides by the count and converts the mean back to the operand's
 * type. bind makes a new subclass instance for each call through reflection.
 */
package RenvaVio;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.List;

/**
 * An aggregate whose result type follows its operand (resolveType), bound anew for each call: its
 * value is the mean of the values of its group, without their NULLs, in that type (a mean of dates
 * is a date).
 */
abstract class AggregateFunction extends FunctionBinding {
    private final List<Expression> operands;

    protected AggregateFunction(FunctionContext context, String name, List<Expression> operands) {
        super(name, -99, 1, 1);
        this.operands = operands;
    }

    /** A new instance of the same class for the call (the subclass's (context, operands) constructor). */
    @Override
    public FunctionBinding bind(FunctionContext context, List<Expression> operands) throws Exception {
        // getConstructor finds only public constructors, so each subclass needs a public
        // (FunctionContext, List) constructor, or this throws NoSuchMethodException.
        return getClass().getConstructor(FunctionContext.class, List.class).newInstance(context, operands);
    }

    /** The type of the operand. */
    public TypeSpec resolveType(FunctionContext context) throws Exception {
        return context.resolveType(operands.get(0));
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] values) throws Exception {
        // No values give null rather than 0, and this also avoids dividing by zero.
        if (values.length == 0) return null;
        int type = resolveType(context).dataType;
        BigDecimal sum = BigDecimal.ZERO;
        for (Object v : values) {
            try {
                // For example, the values "1", " 2 " and "4" add up to 7.
                sum = sum.add(v instanceof java.util.Date ? BigDecimal.valueOf(((java.util.Date) v).getTime()) : new BigDecimal(v.toString().trim()));
            } catch (NumberFormatException e) {
                throw ErrorFactory.create("Function", "The value '{0}' of {1} is not a number.", new Object[] { v, name });
            }
        }
        // DECIMAL128 rounds to 34 digits, so 7 divided by 3 gives 2.333… instead of throwing the
        // ArithmeticException that an exact division would throw for a repeating decimal.
        BigDecimal mean = sum.divide(BigDecimal.valueOf(values.length), MathContext.DECIMAL128);
        switch (type) {
            case Types.DECIMAL:
                return mean;
            case Types.DATE:
                // longValue drops the fraction, so dates 1000 and 1001 milliseconds from the epoch
                // give a mean of 1000.5, which becomes 1000.
                return new java.sql.Date(mean.longValue());
            case Types.TIME:
                return new java.sql.Time(mean.longValue());
            case Types.TIMESTAMP:
                return new java.sql.Timestamp(mean.longValue());
            default:
                // Every other type, integer types included, gives a double, so the mean of 1 and 2
                // is 1.5.
                return mean.doubleValue();
        }
    }
}
