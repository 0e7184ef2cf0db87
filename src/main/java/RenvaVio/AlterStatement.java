/*
 * Collects the parts of a parsed ALTER: its target, the IF EXISTS flag, the name and the
 * properties. The properties sit in a case-insensitive map, with a separate list that keeps their
 * first-seen order. addProperty keeps the two in step.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ALTER USER [IF EXISTS] name IDENTIFIED BY 'password' or ALTER DATABASE [IF EXISTS] name
 * property = value, ... The password is read but not kept; the SQL text masks it.
 */
class AlterStatement extends StatementBase {
    private final AlterTarget target;
    private final boolean ifExists;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final Map<String, NameValue> properties = new TreeMap<String, NameValue>(String.CASE_INSENSITIVE_ORDER);

    public AlterStatement(ParseContext dialect, AlterTarget target, boolean ifExists, String name) {
        super(dialect);
        this.target = target;
        this.ifExists = ifExists;
        this.name = name;
    }

    /** Sets a property; a name given again keeps its place and takes the new value. */
    public void addProperty(String name, String value) {
        // The map ignores case, so adding "Foo" after "foo" replaces the value without adding a
        // name. The list keeps "foo", while getProperty("foo") returns the NameValue named "Foo".
        if (!properties.containsKey(name)) names.add(name);
        properties.put(name, new NameValue(name, value));
    }

    public String getName() {
        return name;
    }

    public NameValue getProperty(String name) {
        return properties.get(name);
    }

    /** The property names in the order of the statement. */
    public List<String> getPropertyNames() {
        // Returns the list itself, so changes made through it show up here.
        return names;
    }

    public AlterTarget getTargetType() {
        return target;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    /** The statement's SQL text, with the password and the secrets of a DBURL masked. */
    @Override
    public String toString() {
        AlterStatementText text = new AlterStatementText();
        text.statement = this;
        return text.toSql();
    }
}
