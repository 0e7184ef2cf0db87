package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The formatter registry: the short name a template uses, mapped to the formatter class.
 */
public class FormatterLoader {
  private static final Map<String, Class<? extends AttributeFormatter>> FORMATTERS =
      new TreeMap<String, Class<? extends AttributeFormatter>>(String.CASE_INSENSITIVE_ORDER);

  static {
    FORMATTERS.put("dateadd", DateAddFormatter.class);
    FORMATTERS.put("def", DefaultFormatter.class);
    FORMATTERS.put("todate", ToDateFormatter.class);
  }

  /** A new instance of the formatter registered under the short name, or null. */
  public static AttributeFormatter create(String shortName) throws ActionException {
    Class<? extends AttributeFormatter> c = FORMATTERS.get(shortName);
    return c == null ? null : ObjectFactory.create(c);
  }
}
