/*
 * A column reference with an optional table and an alias. The name, alias and table come from
 * NamedExpression.
 */
package RenvaVio;

/**
 * A column named in a statement, optionally qualified by its table (t.x); the name "*" stands for
 * all columns.
 */
class ColumnReference extends NamedExpression {
    public ColumnReference(String name) {
        super(name);
    }

    public ColumnReference(TableRef table, String name) {
        super(name);
        this.table = table;
    }

    @Override
    public String toString() {
        // A table exposed as t, the name x and the alias y give "t.x AS y"; without the table and
        // alias the result is just "x".
        return (table == null ? "" : table.getExposedName() + ".") + name + (alias == null ? "" : " AS " + alias);
    }
}
