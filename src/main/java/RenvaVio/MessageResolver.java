/*
 * Looks up text by a context, which MessageUtils passes as a language code.
 */
package RenvaVio;

/**
 * A table of message translations: gives the text of a message in a language, or the text itself
 * when the table has no translation for it.
 */
interface MessageResolver {
  String localize(String context, String text);
}
