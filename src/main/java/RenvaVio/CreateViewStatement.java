/*
 * Parses and holds a CREATE [LOCAL] VIEW name [(columns)] AS select statement. The tokenizer
 * constructor parses at once, while the settings-only constructor leaves the fields unset for
 * clone and the setters to fill.
 */
package RenvaVio;

/*
 * Create view statement
 */
public final class CreateViewStatement extends StatementBase
{
    private boolean isLocal = false;
    private ItemList<ColumnDefinition> columns = null;
    private SelectStatement query = null;

    /**
     * The tokenizer must sit on CREATE, since parsing skips the current token without checking it.
     */
    public CreateViewStatement(SqlTokenizer parser, ParseContext settings) throws Exception
    {
        super(settings);
        parseCreateView(parser);
    }

    public CreateViewStatement(ParseContext settings)
    {
        super(settings);
    }

    public void setQuery(SelectStatement query)
    {
        this.query = query;
    }

    public void setLocal(boolean isLocal)
    {
        this.isLocal = isLocal;
    }

    private void parseCreateView(SqlTokenizer parser) throws Exception
    {
        // skip CREATE
        parser.next();

        // LOCAL VIEW?
        if (parser.current().is("LOCAL"))
        {
            parser.next();
            isLocal = true;
        }

        // VIEW
        parser.expect("VIEW");

        // parse the table definition
        table = SqlParser.parseTable(parser, dialect);
        // table, tableName and dialect are fields from StatementBase; the table is parsed with the
        // statement's dialect.
        tableName = table.getName();

        // optional list of columns
        if (parser.current().equals(SqlToken.OPEN_PAREN))
        {
            parser.next();
            columns = SqlParser.parseColumnList(parser, this);
            // The column list is read only when a parenthesis follows the name, and its closing
            // parenthesis is then required.
            parser.expect(SqlToken.CLOSE_PAREN.text);
        }

        // AS
        parser.expect("AS");

        // the view's query
        query = SqlParser.parseSelect(parser, dialect);
    }

    @Override
    public void execute(SqlCommand visitor) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        // The copy is built with null settings and then takes every field through copyFrom.
        CreateViewStatement clone = new CreateViewStatement(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    public ItemList<ColumnDefinition> getColumns()
    {
        return columns;
    }

    public SelectStatement getQuery()
    {
        return query;
    }

    public boolean isLocalView()
    {
        return isLocal;
    }

    /** "LOCAL VIEW" or "VIEW", the kind of object the statement creates. */
    public String getObjectType()
    {
        return isLocal ? "LOCAL VIEW" : "VIEW";
    }

    @Override
    protected void copyFrom(StatementBase queue)
    {
        super.copyFrom(queue);
        CreateViewStatement other = (CreateViewStatement)queue;
        // Columns and query are assigned by reference, so a clone shares them with its source; the
        // cast requires the argument to be a CreateViewStatement.
        columns = other.getColumns();
        isLocal = other.isLocalView();
        query = other.getQuery();
    }
}
