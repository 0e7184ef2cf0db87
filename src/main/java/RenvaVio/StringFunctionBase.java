/*
 * Turns a StringFunction into a SqlFunction: it reads the signature out of the metadata once, at
 * construction. On each call it converts the arguments to text and the result back to the declared
 * output type.
 */
package RenvaVio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A StringFunction as a SQL function: its name, arguments and result type come from its rsb:info,
 * its arguments reach it as text and its result is read as a value of the output's xs:type.
 */
abstract class StringFunctionBase extends SqlFunction implements StringFunction {
    protected StringFunctionBase() {
        super(null, 0, 0, 0);
        // getMetadata runs before the subclass constructor body, so it must not depend on the
        // subclass's instance fields.
        String info = getMetadata();
        // The title stops at the first quote or parenthesis: title='LEFT(text, n)' gives "LEFT",
        // and no title gives the class name.
        Matcher title = Pattern.compile("title='([^'(]*)").matcher(info);
        Matcher output = Pattern.compile("<output [^>]*xs:type='([^']*)'").matcher(info);
        name = title.find() ? title.group(1).trim() : getClass().getSimpleName();
        type = ScriptCursor.getSqlType(output.find() ? output.group(1) : null);
        // Every <input tag counts toward maxArgs, and those whose own tag sets req or required to
        // 'true' count toward minArgs: two inputs with one required allow one or two arguments.
        maxArgs = count(info, "<input ");
        minArgs = count(info, "<input [^>]*req(uired)?='true'");
    }

    private static int count(String text, String regex) {
        int n = 0;
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find();) n++;
        return n;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        validateArgs(args);
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) texts[i] = ValueConverter.asString(args[i], null);
        // The text result is converted to the type read from the output tag.
        return ScriptCursor.toValue(evaluate(texts), type);
    }
}
