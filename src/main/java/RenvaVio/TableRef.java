/*
 * Describes one FROM-clause entry or column qualifier. Its final fields fix what kind of entry it
 * is, and getKind and toSql choose among them in the same order: nested join, derived table,
 * function, then named table. The mutable parts (alias, join, kind, bound TableSource and the
 * chain of applied functions) can be set after construction.
 */
package RenvaVio;

/**
 * A table of a FROM clause, or the table a statement names: [catalog.][schema.]name [AS alias], a
 * nested join (A JOIN B) or a derived table (SELECT ...) alias, followed by its join to the next
 * table. A column qualifier (t in t.x) is a TableRef too; it is resolved once it is bound to a table
 * of the FROM clause.
 */
class TableRef extends SqlNode {
    private final String catalog;
    private final String schema;
    private final String name;
    private String alias;
    private Join join;
    private final TableRef nested;
    private final SelectStatement subquery;
    private final FunctionCall function;
    private final TableLink links;
    private boolean resolved;
    private JoinKind kind;
    private TableSource tableSource;
    private AppliedTable applied;

    public TableRef(String name) {
        this(null, null, name);
    }

    public TableRef(String catalog, String schema, String name) {
        this(catalog, schema, name, null, null, null, null, null, null);
    }

    /**
     * @param nested the nested join of (A JOIN B), or null
     * @param subquery the SELECT of a derived table, or null
     * @param function a table-valued function (CROSS APPLY), or null
     */
    public TableRef(String catalog, String schema, String name, String alias, Join join, TableRef nested,
            SelectStatement subquery, FunctionCall function, TableLink links) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.join = join;
        this.nested = nested;
        this.subquery = subquery;
        this.function = function;
        this.links = links;
        // Every constructed reference counts as resolved; only qualifier clears the flag.
        this.resolved = true;
    }

    /** A column qualifier that is not yet bound to a FROM table. */
    static TableRef qualifier(String name) {
        TableRef t = new TableRef(null, null, name);
        t.resolved = false;
        return t;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The name that columns use to qualify the table: its alias, or else its name. */
    public String getExposedName() {
        // For FROM orders AS o, columns are written o.x, so the alias wins over the name.
        return alias != null ? alias : name;
    }

    /** catalog.schema.name of a named table; the alias of a nested join or derived table. */
    public String getFullName() {
        // A nested join or derived table has no name, so it is known only by its alias, which may
        // itself be null.
        if (name == null) return alias;
        // Absent parts are left out along with their dots: schema dbo and name t with no catalog
        // give dbo.t.
        return (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema + ".") + name;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }

    public boolean isJoined() {
        return join != null;
    }

    public TableRef getNested() {
        return nested;
    }

    public SelectStatement getSubquery() {
        return subquery;
    }

    public TableLink getLinks() {
        return links;
    }

    /** The table-valued function of an applied table, or null. */
    public FunctionCall getFunction() {
        return function;
    }

    /** The first function applied to the table with CROSS APPLY (to an applied table: the next one), or null. */
    public AppliedTable getAppliedTable() {
        return applied;
    }

    /** Applies a function to the table after those already applied. */
    void apply(AppliedTable table) {
        // The reference keeps only the first applied table; each later one is passed to that first
        // table's apply, so the chain grows in call order.
        if (applied == null) applied = table;
        else applied.apply(table);
    }

    /** The table the reference stands for: a plain table is its own target. */
    public TableRef getTarget() {
        return this;
    }

    /** The source that runs changes on the table, once a statement has bound one. */
    public TableSource getTableSource() {
        return tableSource;
    }

    void setTableSource(TableSource tableSource) {
        this.tableSource = tableSource;
    }

    public boolean isResolved() {
        return resolved;
    }

    /**
     * What kind of FROM part this is: a nested join, a derived table, a table-valued function, or a
     * named table (SimpleTable, or JoinPart when it is the target of a join).
     */
    public JoinKind getKind() {
        // The checks run in a fixed order, so the shape set at construction outweighs a kind set
        // through setKind: a derived table marked JoinPart still reports NestedQuery, and setKind
        // affects only a named table.
        return nested != null ? JoinKind.NestedJoin : subquery != null ? JoinKind.NestedQuery
                : function != null ? JoinKind.CrossApply : kind != null ? kind : JoinKind.SimpleTable;
    }

    void setKind(JoinKind kind) {
        this.kind = kind;
    }

    /** The table's SQL text without its join. */
    public String toSql() {
        // The table is written as its parenthesised nested join or subquery, as the function's
        // call text, or as its full name, and then gets AS alias when it has an alias.
        String s = nested != null ? "(" + nested + ")" : subquery != null ? "(" + subquery + ")"
                : function != null ? function.getCallText() : getFullName();
        return s + (alias == null ? "" : " AS " + alias);
    }

    @Override
    public String toString() {
        // The join's text is appended with no separator, right after the table's own text.
        return toSql() + (join == null ? "" : join.toString());
    }
}
