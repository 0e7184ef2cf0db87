package RenvaVio;

/**
 * Special statement that breaks current code execution.
 */
public class BreakStatement implements ScriptStatement
{

    static final DialectKeyword KEYWORD = new DialectKeyword("break", "rsb:break", "api:break", "arc:break");

    // Statement name, resolved from the element's keyword
    private String name = null;
    // Associated xml element
    private ElementNode node;

    /**
     * Constructor.
     * @param element Xml element associated with this statement.
     */
    public BreakStatement(ElementNode element) throws ParseException
    {

        this.node = element;

        this.name = KEYWORD.resolveName(element);

        // A null attribute map and an empty one are both accepted; any attribute is a parse error.
        if (element.attributes != null && element.attributes.size() != 0)
        {
            throw new ParseException(getName(),
                                     getName() + " should not have any attributes.",
                                     this.node);
        }
    }

    /**
     * Part of Statement interface.
     * The method always throws 'break' signal to the container statement.
     * @param context StatementVisitor implementation
     */
    @Override
    public void accept(StatementVisitor context) throws ServiceException
    {

        // The push here and the pop in finally keep the visitor's context stack balanced, since
        // this method always exits by throwing.
        context.pushContext(node.location);

        context.visit(this);

        try
        {
            //Start 'executing' statement.
            throw new BreakSignal(node);
        }
        finally
        {
            context.popContext(this);
        }
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    /**
     * Part of Writable interface.
     */
    @Override
    public void write(OutputWriter writer) throws ServiceException
    {
        if (writer instanceof JavaCodeWriter)
        {
            writeJava((JavaCodeWriter)writer);
        }
        else
        {
            writer.writeName(getName());
        }
    }

    private void writeJava(JavaCodeWriter writer) throws ServiceException
    {
        if (node != null)
        {
            writer.writeNode(node).finish();
        }
        // Generated code signals the break with RSBBreakException rather than BreakSignal, after
        // the node output above.
        writer.write("throw new RSBBreakException(null)").endLine();
    }
}
