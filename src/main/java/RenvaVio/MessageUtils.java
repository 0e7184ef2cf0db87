/*
 * Static helpers that localize a text, fill its placeholders through PlatformUtils.format, and can
 * wrap the result in an ActionException.
 */
package RenvaVio;

import java.util.Locale;

/**
 * Fills messages through a translation table: in the language of the JVM's default locale, the
 * table's translation of the text is used when there is one, then {0}, {1}, ... take the arguments.
 */
final class MessageUtils {
  /** The language that the translation tables hold: Japanese. */
  public static final String LOCALE_KEY = "ja";

  private MessageUtils() {
  }

  public static String format(MessageResolver resolver, String text, Object... args) {
    // The language comes from Locale.getDefault on every call, so a change of the default locale
    // takes effect at once.
    return PlatformUtils.format(resolver.localize(Locale.getDefault().getLanguage(), text), args);
  }

  public static ActionException createException(MessageResolver resolver, String code, String text, Object... args) {
    return new ActionException(code, format(resolver, text, args));
  }
}
