/*
 * Checks message formatting against the default locale. With Locale.JAPAN set, ErrorMessages and
 * FacebookMessages return translated text with the arguments filled in, and a key with no
 * translation keeps its English text. With Locale.US the English template is filled as given.
 * restoreLocale puts back the locale captured when the instance was created, because
 * Locale.setDefault is JVM-wide and would otherwise leak into later tests.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MessagesTest {
  private final Locale saved = Locale.getDefault();

  @AfterEach
  void restoreLocale() {
    Locale.setDefault(saved);
  }

  @Test
  void messagesAreTranslatedForJapaneseAndFilled() {
    Locale.setDefault(Locale.JAPAN);
    ServiceException e = ErrorMessages.createException("fbGet", "The attribute {0} is required by {1}.", "id", "fbGet");
    assertEquals("fbGet", e.getCode());
    assertEquals("fbGetは、属性idを必要とします。", e.getMessage());
    assertEquals("ID7の削除でエラーがありました。gone",
        FacebookMessages.formatError("Delete", FacebookMessages.ERR_DELETE_ID, 7, "gone").getMessage());
    // ERR_COLUMN_REQUIRED has no Japanese entry, so the English text is used even under
    // Locale.JAPAN.
    assertEquals("The column a must be specified.", FacebookMessages.format(FacebookMessages.ERR_COLUMN_REQUIRED, "a"));
  }

  @Test
  void otherLanguagesKeepTheEnglishText() {
    Locale.setDefault(Locale.US);
    // The single quote after {1} survives in the output, so quotes in the template are not treated
    // as escapes.
    assertEquals("The operation op expects one of the following as a value for the attribute x'. The eligible values are: a,b.",
        ErrorMessages.format("The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", "op", "x", "a,b"));
    assertEquals("Error attempting to delete Id 7. gone", FacebookMessages.format(FacebookMessages.ERR_DELETE_ID, 7, "gone"));
  }
}
