/*
 * Attribute formatter that ignores the input value and returns a random integer from 0 up to a
 * bound. The bound comes from the first parameter when one is given, else 100.
 */
package RenvaVio;

import java.util.Random;

/**
 * Returns a random integer between 0 and the parameter value.<br><br>
 */
public class RandomFormatter extends FormatterBase implements AttributeFormatter {
  /**
   * One generator shared by every instance, so all calls draw from a single sequence.
   */
  private static final Random RANDOM = new Random();

  public RandomFormatter() {
  }

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + PlatformUtils.getDisplayName(this) + "([integer_value])]' desc='Returns a random integer between 0 and the parameter value.'>" +
        "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
        "<input name='value' desc='The optional value that limits the highest possible random integer. Default is 100.' default='100' />" +
        "<output desc='A random integer between 0 and the specified value.'/>" +
        "</rsb:info>";
  }

  @Override
  public String format(String value, String[] parameters) throws ActionException {
    int bounds = 100;

    if (parameters != null && parameters.length > 0) {
      bounds = PlatformUtils.parseInt(parameters[0], 100);
    }

    // nextInt excludes its bound, so a bound of 100 yields 0 to 99. A zero or negative bound makes
    // nextInt throw IllegalArgumentException.
    return PlatformUtils.formatInt(RANDOM.nextInt(bounds));
  }
}
