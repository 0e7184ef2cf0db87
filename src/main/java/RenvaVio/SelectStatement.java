/*
 * Holds the select list in the inherited items field and the FROM list as table references, each
 * of which may carry joins or a nested table. findTable flattens every FROM entry through
 * SqlParser.collectTables and matches exposed names case-insensitively. getTable and getFromTable
 * both resolve to the first FROM entry, and toString prints SELECT, FROM and WHERE in that order.
 */
package RenvaVio;

/**
 * A SELECT: its select list, its FROM list (each table with its chain of joins) and its WHERE
 * condition.
 */
class SelectStatement extends RequestNode {
    protected ItemList<TableRef> tables = new ItemList<TableRef>();

    public SelectStatement(ParseContext dialect) {
        super(dialect);
    }

    public void setColumns(ItemList<SelectItem> columns) {
        // The select list is the inherited items field, so setColumns and getColumns share it with
        // the base class.
        items = columns;
    }

    @Override
    public ItemList<SelectItem> getColumns() {
        return items;
    }

    /** Makes the table the only FROM table. */
    public void setFrom(TableRef table) {
        // A new list replaces the old one rather than clearing it, so a list that getTables
        // returned earlier keeps its old contents.
        tables = new ItemList<TableRef>();
        tables.add(table);
    }

    public ItemList<TableRef> getTables() {
        return tables;
    }

    public TableRef getFirstTable() {
        return tables.isEmpty() ? null : tables.get(0);
    }

    /**
     * The FROM table (or joined table) of that alias, or of that name when it has no alias; the first
     * table for null; null when there is none.
     */
    public TableRef findTable(String alias) {
        // The search covers joined and nested tables too. In document order, the first exposed
        // name that matches wins, so with FROM a JOIN b AS x, findTable("X") returns b, and
        // findTable(null) returns a.
        java.util.List<TableRef> all = new java.util.ArrayList<TableRef>();
        for (TableRef t : tables) SqlParser.collectTables(t, all);
        for (TableRef t : all) {
            if (alias == null || alias.equalsIgnoreCase(t.getExposedName())) return t;
        }
        return null;
    }

    @Override
    public TableRef getTable() {
        return getFirstTable();
    }

    /** The name of the first FROM table; "" when there is no FROM clause. */
    @Override
    public String getFromTable() {
        TableRef t = getFirstTable();
        // An empty FROM list yields "", not null.
        return t == null ? "" : t.getName();
    }

    /** True when the FROM clause names more than one table. */
    public boolean isJoin() {
        // A single FROM entry also counts when it has joins or holds a nested table, so "FROM a
        // JOIN b" gives true even though the list size is 1.
        return tables.size() > 1 || (tables.size() == 1 && (tables.get(0).isJoined() || tables.get(0).getNested() != null));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ").append(items);
        if (!tables.isEmpty()) sb.append(" FROM ").append(tables);
        if (where != null) sb.append(" WHERE ").append(where);
        return sb.toString();
    }
}
