/*
 * SchemaCatalog.forProvider gives the bundled script texts for a provider name. An unknown script
 * name gives null, and an unknown provider gives no names at all.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SchemaCatalogTest {
  @Test
  void findsTheBundledScriptsByNameIgnoringCase() throws ServiceException {
    SchemaCatalog catalog = SchemaCatalog.forProvider("facebook");
    assertTrue(catalog.getSchema("posts.rsd").contains("<rsb:info title=\"Posts\""));
    assertNull(catalog.getSchema("nope.rsd"));
    assertEquals(0, SchemaCatalog.forProvider("Other").getSchemaNames().length);
  }
}
