/*
 * Base for named select items. getText returns the bare name, and getQualifierName returns the
 * exposed name of the inherited table, or null when no table is set.
 */
package RenvaVio;

/**
 * A select item that has a name: a column reference or a function call.
 */
abstract class NamedExpression extends SelectItem {
    protected final String name;

    protected NamedExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getQualifierName() {
        return table == null ? null : table.getExposedName();
    }

    @Override
    public String getText() {
        return name;
    }
}
