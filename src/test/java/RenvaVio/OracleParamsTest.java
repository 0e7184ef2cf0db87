/*
 * Checks that OracleParams.parse reads a nested name=(group)(group) text into ParamEntry values.
 * Names are stored upper-cased, so a lookup in the original case gives null. A group's value is a
 * list of its children in input order, and a leaf's value is its text.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import org.junit.jupiter.api.Test;

class OracleParamsTest {
  @Test
  void parsesNestedGroupsUnderUpperCasedNames() throws Exception {
    OracleParams params = new OracleParams();
    params.parse("description=(address=(protocol=TCP)(host=db1))(connect_data=(sid=orcl))");
    assertEquals(List.of("DESCRIPTION"), params.getNames());
    assertNull(params.getParameter("description"));
    List<?> groups = (List<?>) params.getParameter("DESCRIPTION").value;
    ParamEntry address = (ParamEntry) groups.get(0);
    assertEquals("ADDRESS", address.getName());
    // Index 1 because PROTOCOL comes first under ADDRESS. The leaf value keeps its case, "db1".
    ParamEntry host = (ParamEntry) ((List<?>) address.value).get(1);
    assertEquals("HOST", host.getName());
    assertEquals("db1", host.value);
    assertEquals("CONNECT_DATA", ((ParamEntry) groups.get(1)).getName());
  }

  @Test
  void anUnclosedGroupIsMalformed() {
    Exception e = assertThrows(Exception.class, () -> new OracleParams().parse("x=(y=1"));
    // "x=(y=1" has six characters at positions 0 to 5. Position 6 is just past the end, where the
    // parser found no character (null) instead of ")".
    assertEquals("Malformed Oracle Parameters: x=(y=1\r\n Expected ) but found null instead at position 6.", e.getMessage());
  }
}
