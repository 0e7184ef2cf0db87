/*
 * Exercises four result helpers on their own. QueryPageBuffer is a fixed-size page filled row by
 * row. NestedRowList looks up keys through nested scopes. FieldCollection matches field names and
 * aliases. ResultTree builds entries from dotted paths and tracks per-path state. Each test runs a
 * scripted sequence of calls and then checks the contents and states that result.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The result helpers that no driver path calls, through their own API. */
class ResultHelpersTest {
  @Test
  void queryPageBufferFillsAPageRowByRowAndFlushesItToItsOwner() throws Exception {
    List<PageBuffer> written = new ArrayList<PageBuffer>();
    // Three columns and room for two rows. flush hands the page to written::add.
    QueryPageBuffer page = new QueryPageBuffer(written::add, new String[] { "a", "b", "c" }, 2);
    // setValue writes into the current row, so it fails before any addRow.
    assertEquals("Invalid row.", assertThrows(ActionException.class, () -> page.setValue(0, "x")).getMessage());
    page.addRow();
    page.setValue(1, "x");
    // setValue takes (column, value) while getValue takes (row, column). Here row 0, column 1.
    assertEquals("x", page.getValue(0, 1));
    // With three columns, the valid indexes are 0 to 2.
    assertEquals("Invalid column index", assertThrows(ActionException.class, () -> page.setValue(3, "y")).getMessage());
    assertFalse(page.isFull());
    page.addRow();
    page.setValue(0, "z");
    assertTrue(page.isFull());
    assertEquals("Too many rows added to the page.", assertThrows(ActionException.class, page::addRow).getMessage());
    page.flush();
    assertEquals(1, written.size());
    // The second row's column 0 survives the flush into the collected buffer.
    assertEquals("z", written.get(0).getValue(1, 0));
    // reset drops every row. A new row starts with null values, so the earlier "x" is not seen
    // again.
    page.reset();
    assertEquals(0, page.getRowCount());
    page.addRow();
    assertNull(page.getValue(0, 1));
  }

  @Test
  void nestedRowListFindsAKeyInTheInnermostScopeFirst() {
    NestedRowList list = new NestedRowList();
    KeyedTuple a = new KeyedTuple("k1");
    KeyedTuple b = new KeyedTuple("k1");
    list.add(a);
    list.beginScope();
    // An empty scope opened and closed leaves the outer item findable.
    list.endScope();
    assertSame(a, list.findByKey("k1"));
    list.beginScope();
    list.add(b);
    // Inside the scope, b hides a because the innermost scope is searched first.
    list.add(new KeyedTuple(""));
    assertSame(b, list.findByKey("k1"));
    // A null key matches the tuple whose key is the empty string.
    assertEquals("", list.findByKey(null).getKey());
    list.endScope();
    assertSame(a, list.findByKey("k1"));
    // endScope drops what the scope added: after it, "k1" is a again and the empty-key tuple is
    // gone.
    assertNull(list.findByKey(""));
  }

  @Test
  void fieldCollectionFindsAFieldByItsNameOrAliasWrittenWithOrWithoutQuotes() {
    FieldInfo name = new FieldInfo("Name", "N");
    FieldCollection fields = new FieldCollection().add(new FieldInfo("Age", null)).add(name);
    // Brackets, double quotes and surrounding spaces are stripped before matching. " N " finds the
    // field by its alias, "[Name]" by its name.
    assertSame(name, fields.findByName("[Name]"));
    assertSame(name, fields.findByName(" N "));
    assertTrue(fields.containsName("\"Age\""));
    // Matching is case-sensitive, so "name" finds nothing.
    assertNull(fields.findByName("name"));
  }

  @Test
  void resultTreeNestsEntriesAndMakesARepeatedNameAnObjectEverywhere() throws Exception {
    // appendItem opens an entry at a dotted path, setValue adds an attribute to the open entry,
    // and removeItem closes it. The second appendItem of "person" after closing starts a second
    // top-level item.
    ResultTree tree = new ResultTree(true);
    tree.appendItem("person", "");
    tree.setValue("id", "7");
    tree.appendItem("person.name", "Ann");
    tree.removeItem("person.name", "Ann");
    tree.appendItem("person.hobby", "chess");
    tree.removeItem("person.hobby", "chess");
    tree.appendItem("person.hobby", "go");
    tree.removeItem("person.hobby", "go");
    tree.removeItem("person", null);
    tree.appendItem("person", "");

    assertEquals(2, tree.itemCount());
    ResultEntry first = tree.getItem(0);
    assertTrue(first.isObject());
    assertEquals("[id] [7]", first.getAttributeNames() + " " + first.getAttributeValues());
    List<String> children = new ArrayList<String>();
    for (ResultEntry child : first.getChildren()) {
      children.add(child.getName() + "=" + child.getContent() + (child.isObject() ? " object" : ""));
    }
    // hobby occurs twice, so both of its entries, the earlier one too, become objects. name occurs
    // once and stays a plain value.
    assertEquals(List.of("person.name=Ann", "person.hobby=chess object", "person.hobby=go object"), children);
    // The repeated paths report STATE_COMPLETE, the single person.name reports STATE_NONE, and a
    // path never seen gives -1.
    assertEquals(ResultTree.STATE_COMPLETE, tree.getCount("person.hobby"));
    assertEquals(ResultTree.STATE_COMPLETE, tree.getCount("person"));
    assertEquals(ResultTree.STATE_NONE, tree.getCount("person.name"));
    assertEquals(-1, tree.getCount("age"));

    // addChild gives a tree seeded with item x. setValue on it lands on the seed's attributes.
    ResultTree child = tree.addChild("x", "1");
    child.setValue("a", "b");
    assertEquals("x [a]", child.getSeedItem().getName() + " " + child.getSeedItem().getAttributeNames());
    child.clearAll();
    // The child shares path state with its parent: clearing the child also wipes the parent's
    // record of "person".
    assertEquals(-1, tree.getCount("person"));
  }
}
