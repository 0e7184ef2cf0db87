package RenvaVio;

/**
 * A statement that works on rows: its item list (select list or value list) and its WHERE
 * condition.
 */
class RequestNode extends StatementBase {
    protected ItemList<SelectItem> items = new ItemList<SelectItem>();
    protected SearchCondition where;

    public RequestNode(ParseContext dialect) {
        super(dialect);
    }

    public ItemList<SelectItem> getItems() {
        return items;
    }

    public SearchCondition getWhere() {
        return where;
    }

    public void setCondition(SearchCondition where) {
        this.where = where;
    }
}
