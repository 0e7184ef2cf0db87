/*
 * Answers with one row of one VARCHAR column of size 2000 holding the resource manager's scope
 * identity, or null when the connection has no resource manager.
 */
package RenvaVio;

import java.sql.Types;
import java.util.Collections;

/**
 * SELECT SCOPE_IDENTITY(): one row, the key of the last row an INSERT on the connection gave back
 * (null before the first).
 */
class ScopeIdentityCommand extends SqlCommand {
    @Override
    public Cursor execute() throws Exception {
        ResourceManager scripts = connection.getResourceManager();
        return new ListCursor(new ColumnInfo[] { new ColumnInfo("SCOPE_IDENTITY()", Types.VARCHAR, 2000) },
                Collections.singletonList(new Object[] { scripts == null ? null : scripts.getScopeIdentity() }));
    }
}
