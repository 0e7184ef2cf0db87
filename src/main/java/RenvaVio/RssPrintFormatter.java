/*
 * Implements the print statement: text from an element body or passed in directly is written, as
 * is or as an evaluated template, to the visitor's output stream and, when requested, its feed
 * stream. At run time process brackets writeOutput with the visitor's enter and exit, and
 * writeOutput goes through renderBytes and renderText. For code generation, accept hands a Java
 * code writer a call that rebuilds an equivalent print object, splitting long text into several
 * literals. The buffer, the two flags and a lazily built template are the state these paths share.
 */
package RenvaVio;

import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The print keyword: writes its text, literal or evaluated, to the output
 * and optionally to the feed.
 */
public class RssPrintFormatter implements ScriptStatement
{
    private ElementNode source;
    private TemplateText dynamicContent;

    /**
     * The four element names this statement is known by, used to resolve the keyword from an
     * element.
     */
    static final DialectKeyword KEYWORDS =
            new DialectKeyword("print", "rsb:print", "api:print", "arc:print");

    private String keyword = null;

    private StringBuffer buffer = new StringBuffer();

    boolean literal = false;

    boolean printToFeed = false;

    /**
     * This constructor sets no source element, so source stays null.
     */
    public RssPrintFormatter(String name, String text, boolean toFeed, boolean isLiteral)
            throws ParseException
    {
        keyword = name;
        buffer.append(text);
        printToFeed = toFeed;
        literal = isLiteral;
    }

    public RssPrintFormatter(ElementNode element)
            throws ParseException
    {
        source = element;
        keyword = KEYWORDS.resolve(source);
        buffer.append(source.body);

        int cnt = 0;
        Enumeration e = source.attributes.elements();
        while (e.hasMoreElements())
        {
            AttributeNode attribute = (AttributeNode)e.nextElement();

            String k = attribute.getName();
            String v = attribute.getValue();

            // Attribute names match ignoring case, and values count as true only when they
            // lowercase to "true"; any other attribute name fails the parse with the element as
            // context.
            if (k.equalsIgnoreCase("printtofeed"))
            {
                printToFeed = v.toLowerCase().equals("true");
            }
            else if (k.equalsIgnoreCase("literal"))
            {
                literal = v.toLowerCase().equals("true");
            }
            else
            {
                throw new ParseException
                        (getKeyword(), "Unknown attribute \"" + k + "\".",
                                source);
            }

            ++cnt;
        }
    }

    /**
     * Appends after the first non-literal render have no effect on output, because the template
     * built from the buffer is cached.
     */
    void append(String text) throws ActionException
    {
        buffer.append(text);
    }

    @Override
    public String getKeyword()
    {
        return keyword;
    }

    @Override
    public void process(StatementVisitor visitor)
            throws ActionException
    {
        // The location is set before enter so the visitor holds this element's location while it
        // writes.
        visitor.setLocation(source.location);

        visitor.enter(this);

        try
        {
            writeOutput(this, visitor);
        }
        catch (ActionException aee)
        {
            // The visitor is told of the failure and the exception is rethrown; exit runs in every
            // case through finally.
            visitor.onError(this, aee);
            throw aee;
        }
        finally
        {
            visitor.exit(this);
        }
    }

    public static void writeOutput(RssPrintFormatter print,
                                   StatementVisitor visitor)
            throws ActionException
    {
        try
        {
            byte[] b = renderBytes(print, visitor, RuntimeOptions.encodeOutput);
            // A null text produces no bytes, and then nothing is written anywhere.
            if (b == null)
            {
                return;
            }

            OutputStream javaOut = visitor.getOutputStream();
            if (javaOut != null)
            {
                javaOut.write(b);
            }
            // The feed receives the same bytes as the main output, only when printToFeed is set
            // and the visitor has a feed stream.
            if (print.printToFeed && visitor.feedStream != null)
            {
                visitor.feedStream.write(b);
            }
        }
        catch (Exception anex)
        {
            // Every failure, including one from rendering, is rethrown as a ParseException
            // carrying the keyword and source element.
            throw new ParseException
                    (print.getKeyword(), ExceptionText.messageOf(anex), print.source);
        }
    }

    static byte[] renderBytes(RssPrintFormatter print,
                              StatementVisitor visitor,
                              boolean encode)
            throws ActionException
    {
        byte[] b = null;

        String s = renderText(print, visitor);

        if (s != null)
        {
            if (encode)
            {
                b = TextBytes.encode(s);
            }
            else
            {
                b = TextBytes.encodeRaw(s);
            }
        }

        return b;
    }

    public String getText()
    {
        return buffer.toString();
    }

    static String renderText(RssPrintFormatter print,
                             StatementVisitor visitor)
            throws ActionException
    {
        String ret = "";

        if (print.literal)
        {
            ret = print.buffer.toString();
        }
        else
        {
            // The template is built once from the buffer and kept, so later renders reuse it.
            if (print.dynamicContent == null)
            {
                print.dynamicContent =
                        new TemplateText
                                (print.buffer.toString(), print.source, false);
            }
            ret = print.dynamicContent.evaluate(visitor);
        }

        return ret;
    }

    @Override
    public void accept(OutputWriter theWriter)
            throws ActionException
    {
        // Only a Java code writer gets generated code; any other writer receives just the keyword.
        if (theWriter instanceof JavaCodeWriter)
        {
            emitPrint((JavaCodeWriter)theWriter);
        }
        else
        {
            theWriter.writeKeyword(getKeyword());
        }
    }

    /**
     * Texts at most this many characters long go into one literal; longer texts are split into
     * pieces of this size.
     */
    private static final int CHUNK_SIZE = 32768;

    private void emitPrint(JavaCodeWriter writer)
            throws ActionException
    {
        writer.comment(buffer.toString()).endLine();

        StringBuffer text = buffer;

        boolean doLiteral = literal;

        if (!doLiteral)
        {
            TemplateText aliasCol =
                    new TemplateText
                            (buffer.toString(), source, false);
            // Template text without dynamic content is evaluated now, with no visitor, and emitted
            // as literal text, so the generated code does no evaluation.
            if (!aliasCol.hasDynamicContent())
            {
                writer.comment("No Dynamic content, the compiled code is optimized.").endLine();
                doLiteral = true;
                text = new StringBuffer(aliasCol.evaluate(null));
            }
        }


        if (text.length() <= CHUNK_SIZE)
        {
            writer.append("RSBPrintKeyWord.Exec(");
            writer.writeNew
                    ("RSBPrintKeyWord", getKeyword(), text.toString(),
                            Boolean.valueOf(printToFeed),
                            Boolean.valueOf(doLiteral)).append(", ");
            writer.writeVisitor().append(")").endStatement();
        }
        else
        {
            // long text is emitted as a variable built from several literals
            VariableRef originalBuffer = new VariableRef();
            originalBuffer.name = writer.newVariable("buffer");

            writer.append("String ").append(originalBuffer.name).append(" = \"\"").endStatement();

            // For example 70000 characters give pieces starting at 0, 32768 and 65536, the last
            // one 4464 characters long.
            for (int col = 0; col < text.length();
                 col += CHUNK_SIZE)
            {
                writer.append(originalBuffer.name).append(" += ").appendLiteral
                        (text.substring(col,
                                Math.min(text.length(), col + CHUNK_SIZE))).endStatement();
            }

            writer.append("RSBPrintKeyWord.Exec(");
            writer.writeNew
                    ("RSBPrintKeyWord", getKeyword(), originalBuffer,
                            Boolean.valueOf(printToFeed),
                            Boolean.valueOf(doLiteral)).append(", ");
            writer.writeVisitor().append(")").endStatement();
        }
    }
}
