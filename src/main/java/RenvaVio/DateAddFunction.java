/*
 * Implements the DATEADD SQL function as a three-argument SqlFunction that shifts a date by a
 * count of ChronoUnit units.
 */
package RenvaVio;

import java.time.temporal.ChronoUnit;

/**
 * DATEADD(datepart, number, date): the date moved by a number of date parts ('YEAR', 'MONTH',
 * 'WEEK', 'DAY', 'HOUR', 'MINUTE' or 'SECOND'; negative to go back). NULL when the number or the
 * date is NULL.
 */
final class DateAddFunction extends SqlFunction {
    public DateAddFunction() {
        // The minimum and maximum argument counts are both 3; 93 is passed to SqlFunction as it
        // stands.
        super("DATEADD", 93, 3, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        validateArgs(args);
        if (isNull(args[1]) || isNull(args[2])) {
            return null;
        }
        // A date that is not already a DateTimeValue is parsed from its text.
        DateTimeValue date = args[2] instanceof DateTimeValue ? (DateTimeValue) args[2] : DateTimeValue.parse(args[2].toString());
        ChronoUnit unit;
        try {
            // The part is upper-cased and given an S, so 'day' becomes DAYS; any other name raises
            // the error below.
            unit = ChronoUnit.valueOf(ValueConverter.asString(args[0], "").trim().toUpperCase() + "S");
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Function", "DATEADD does not know the date part '{0}'.", new Object[] { args[0] });
        }
        // ValueConverter.toInt reads the number with 0 as its fallback. plus returns a new
        // LocalDateTime, so the argument's date is left unchanged.
        return new DateTimeValue(date.toLocalDateTime().plus(ValueConverter.toInt(args[1], 0), unit));
    }
}
