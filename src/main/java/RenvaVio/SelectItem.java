/*
 * Holds one select-list entry: a wrapped expression, an optional alias and an optional qualifying
 * table. Its text is the expression's string form, and toString adds " AS alias" when an alias is
 * set; for example, an expression printing as "a+1" with alias "s" prints as "a+1 AS s".
 */
package RenvaVio;

/**
 * An item of a select list: an expression with an optional alias. Column references and function
 * calls are items themselves; any other expression is wrapped.
 */
class SelectItem extends Expression {
    /**
     * Null for the item kinds that are items themselves; getText then needs its own version,
     * because String.valueOf turns a null expression into the text "null".
     */
    protected Expression expression;
    protected String alias;
    /**
     * Set after construction through setTable; neither constructor fills it.
     */
    protected TableRef table;

    protected SelectItem() {
    }

    public SelectItem(Expression expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    /** The wrapped expression, or null for a column reference or a function call. */
    public Expression getExpression() {
        return expression;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The table that qualifies the item (t in t.x), or null. */
    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    /** The item's name: for a column reference or a function call its name, else its text. */
    public String getName() {
        return getText();
    }

    /** The item's text without its alias. */
    public String getText() {
        return String.valueOf(expression);
    }

    @Override
    public String toString() {
        // A null alias adds nothing, so an unaliased item prints the same as getText.
        return getText() + (alias == null ? "" : " AS " + alias);
    }
}
