/*
 * Implements DATE_FORMAT over two arguments: a date, given as a DateTimeValue or as a string
 * parsed into one, and a pattern in which % introduces a one-letter specifier. Each specifier is
 * expanded through the value's format method or its numeric getters, several specifiers raise an
 * error, and any other character after % is copied unchanged. A null date, a null or empty
 * pattern, an unparseable string, or any other argument type returns null.
 */
package RenvaVio;

public class DateFormatFunction extends SqlFunction {
  public DateFormatFunction() {
    super("DATE_FORMAT", 12, 2, 2);
  }

  @Override
  public Object evaluate(FunctionContext context, Object[] args) throws Exception {
    validateArgs(args);

    if (isNull(args[0])) {
      return null;
    }

    String pattern = ValueConverter.asString(args[1], (String)null);
    if (PlatformUtils.isNullOrEmpty(pattern)) {
      return null;
    }

    DateTimeValue dt = null;

    if (args[0] instanceof String) {
      try {
        dt = DateTimeValue.parse((String)args[0]);
      } catch (Exception ex) {

      }
    } else if (args[0] instanceof DateTimeValue) {
      dt = (DateTimeValue)args[0];
    }

    // Reached for strings whose parse threw, since that exception is swallowed, and for argument
    // types other than String and DateTimeValue.
    if (dt == null) {
      return null;
    }

    // A '%' starts a format specifier; "%%" gives a literal percent sign
    boolean isFormatSpecifier = false;
    StringBuilder buf = new StringBuilder();
    // Example: '%Y-%m-%d' appends the four-digit year, a literal '-', the two-digit month, a '-',
    // and the two-digit day.
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);

      if (c == '%' && !isFormatSpecifier) {
        isFormatSpecifier = true;
        continue;
      }

      if (!isFormatSpecifier) {
        buf.append(c);
        continue;
      }

      // The flag is cleared before the switch, so the character after a specifier is literal
      // again.
      isFormatSpecifier = false;

      switch (c) {
        case 'a':
          buf.append(dt.format("ddd"));
          break;

        case 'b':
          buf.append(dt.format("MMM"));
          break;

        // The month number is appended unpadded, unlike %m; for example, March gives '3'.
        case 'c':
          buf.append(dt.getMonth());
          break;

        case 'D':
          throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' " +
              "in DATE_FORMAT function is not yet supported.", new Object[] { "%D"}), new Object[0]);

        case 'd':
          buf.append(dt.format("dd"));
          break;

        case 'e':
          buf.append(dt.getDay());
          break;

        case 'H':
          buf.append(dt.format("HH"));
          break;

        case 'f':
          buf.append(dt.format("ffffff"));
          break;

        case 'I':
          buf.append(dt.format("hh"));
          break;

        case 'h':
          buf.append(dt.format("hh"));
          break;

        case 'i':
          buf.append(dt.format("mm"));
          break;

        // Day of year padded to three digits; for example, day 45 gives '045'.
        case 'j':
          buf.append(String.format("%03d", dt.getDayOfYear()));
          break;

        case 'k':
          buf.append(dt.getHour());
          break;

        case 'l':
          buf.append(dt.format("h"));
          break;

        case 'M':
          throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' " +
              "in DATE_FORMAT function is not yet supported.", new Object[] { "%M"}), new Object[0]);


        case 'm':
          buf.append(dt.format("MM"));
          break;

        // Chosen from the 24-hour value: hours 0 to 11 give AM and 12 to 23 give PM.
        case 'p':
          if (dt.getHour() >= 12) {
            buf.append("PM");
          } else {
            buf.append("AM");
          }

          break;

        case 'r':
          buf.append(dt.format("hh:mm:ss a"));
          break;

        case 'S':
          buf.append(dt.format("ss"));
          break;

        case 's':
          buf.append(dt.format("ss"));
          break;

        case 'T':
          buf.append(dt.format("HH:mm:ss"));
          break;

        // Prints one less than getWeekOfYear, padded to two digits, so week 1 prints '00'. %V
        // below prints the same week unshifted, so week 1 prints '01'.
        case 'U':
          buf.append(String.format("%02d", dt.getWeekOfYear() - 1));
          break;

        case 'u':
          throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' " +
              "in DATE_FORMAT function is not yet supported.", new Object[] { "%u"}), new Object[0]);


        case 'V':
          buf.append(String.format("%02d", dt.getWeekOfYear()));
          break;

        case 'v':
          throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' " +
              "in DATE_FORMAT function is not yet supported.", new Object[] { "%v"}), new Object[0]);

        case 'W':
          buf.append(dt.format("dddd"));
          break;

        case 'w':
          buf.append(dt.getDayOfWeek());
          break;

        case 'X':
          // The four-digit year of the week that %V counts; those weeks never begin in the year before.
          buf.append(dt.format("yyyy"));
          break;

        case 'x':
          throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' " +
              "in DATE_FORMAT function is not yet supported.", new Object[] { "%x"}), new Object[0]);

        case 'Y':
          buf.append(dt.format("yyyy"));
          break;

        case 'y':
          buf.append(dt.format("yy"));
          break;

        case '%':
          buf.append("%");
          break;

        // Any other character after % is output as itself; for example, '%q' gives 'q'.
        default:
          buf.append(c);
          break;
      }
    }

    // A lone '%' at the end of the pattern is dropped, because the loop ends with the flag still
    // set.
    return buf.toString();
  }
}
