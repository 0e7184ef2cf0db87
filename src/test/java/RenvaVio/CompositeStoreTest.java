/*
 * Checks the ordering and lookup rules of CompositeStore. Instruction items are listed first
 * whatever their insertion order, and parameters and removals are reported to the instruction.
 * Item names and key-value keys are found regardless of case.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CompositeStoreTest {
  @Test
  void instructionsComeFirstAndTakeTheParameters() throws Exception {
    List<String> calls = new ArrayList<>();
    InstructionItem run = new InstructionItem("run", new Instruction() {
      public void setParameter(String name, Object value) {
        calls.add("set " + name + "=" + value);
      }

      public void removeParameter(String name) {
        calls.add("remove " + name);
      }
    });
    CompositeStore store = new CompositeStore();
    store.addItem(new StoreItem("x", 5));
    store.addItem(run);
    store.addItem(new ParameterItem("p1", "v1"));
    // run was added second but is listed first.
    assertArrayEquals(new String[] {"run", "x", "p1"}, store.getNames());
    store.removeItem("x");
    // The instruction heard "set p1=v1" when the parameter was added after it and "remove x" on
    // removal; adding x before run produced no call.
    assertEquals(List.of("set p1=v1", "remove x"), calls);
    assertArrayEquals(new String[] {"run", "p1"}, store.getNames());
    assertSame(run, store.findItem("RUN"));
  }

  @Test
  void keyValuesAreFoundIgnoringCase() throws Exception {
    CompositeStore store = new CompositeStore();
    store.addKeyValue(new KeyValueEntry("Content-Type", "text/xml"));
    assertArrayEquals(new String[] {"Content-Type"}, store.getKeys());
    assertEquals("text/xml", store.findKeyValue("content-type").getValue());
    store.removeKeyValue("CONTENT-TYPE");
    assertNull(store.findKeyValue("content-type"));
  }
}
