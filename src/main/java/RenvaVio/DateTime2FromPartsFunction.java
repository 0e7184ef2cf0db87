/*
 * Builds a DateTimeValue from eight arguments: year, month, day, hour, minute, second, a fraction
 * and a precision. Each is converted on its own with ValueConverter.toInt, so a failure becomes a
 * localized error naming that part. The fraction is then cut or padded to the precision in digits
 * and scaled to nanoseconds.
 */
package RenvaVio;

public class DateTime2FromPartsFunction extends SqlFunction {
    public DateTime2FromPartsFunction() {
        super("DATETIME2FROMPARTS", 93, 8, 8);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] parameters) throws Exception {
        this.validateArgs(parameters);
        int year = 0;
        try {
            // Any exception from toInt is replaced by an error naming the year; the same pattern
            // repeats for each part below.
            year = ValueConverter.toInt(parameters[0], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Year is not a valid value."));
        }
        int month = 0;
        try {
            month = ValueConverter.toInt(parameters[1], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Month is not a valid value."));
        }
        int day = 0;
        try {
            day = ValueConverter.toInt(parameters[2], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Day is not a valid value."));
        }
        int hour = 0;
        try {
            hour = ValueConverter.toInt(parameters[3], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Hour is not a valid value."));
        }
        int minute = 0;
        try {
            minute = ValueConverter.toInt(parameters[4], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Minutes is not a valid value."));
        }
        int second = 0;
        try {
            second = ValueConverter.toInt(parameters[5], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Seconds is not a valid value."));
        }
        int fraction = 0;
        try {
            fraction = ValueConverter.toInt(parameters[6], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Fraction is not valid."));
        }
        int precision = 0;
        try {
            precision = ValueConverter.toInt(parameters[7], 0);
        } catch (Exception e) {
            throw ErrorFactory.formatError("Function", ErrorFactory.localize("Precision parameter is not valid."));
        }
        // Date and time fields are set first; the fraction only adds nanoseconds afterwards.
        DateTimeValue date = new DateTimeValue(year, month, day, hour, minute, second);
        // Working on the decimal text lets the digits act as the leading digits of the fraction.
        String fractionField = "" + fraction;
        // Examples: fraction 5 with precision 3 is padded on the right to "500", meaning .500
        // seconds rather than .005; fraction 123 with precision 1 is cut to "1"; fraction 42 with
        // precision 2 stays "42".
        if (precision > fractionField.length()) {
            int morePrecision = precision - fractionField.length();
            while (morePrecision > 0) {
                fractionField = fractionField + '0';
                --morePrecision;
            }
        } else if (precision <= 0) {
            // Zero or a negative precision drops every fraction digit.
            fractionField = "";
        } else {
            fractionField = fractionField.substring(0, precision);
        }
        long nanos = 0;
        try {
            nanos = ValueConverter.toInt(fractionField, 0);
        } catch (Exception e) {
            // an unparsable fraction leaves the value at zero
        }
        // The adjusted digit string, parsed as an integer, is scaled to nanoseconds before it is
        // passed to setNanos. In the first example above that value is 500000000.
        for (int i = fractionField.length(); i < 9; i++) {
            // One factor of ten per digit short of nine: "500" gets six, giving 500000000, and "1"
            // gets eight, giving 100000000; nine or more digits get no scaling.
            nanos *= 10;
        }
        date.setNanos(nanos);
        return date;
    }
}
