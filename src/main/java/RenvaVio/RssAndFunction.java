/*
 * Formatter that returns the string "true" only when both the piped value and its first argument
 * convert to true, and "false" otherwise.
 */
package RenvaVio;

/**
 * This class adds an 'and' function.
 */
public class RssAndFunction extends FormatterBase implements AttributeFormatter
{
    @Override
    public String getDescription()
    {
        return "<rsb:info title='[rss:attr | and(value)]' " +
                "desc='Returns the AND of two values.  The values "
                +
                "provided on each side must be 1/0, yes/no or true/false.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math /><input name='value' desc='The boolean value to compare by.' required='true' /><output desc='The binary AND of the two inputs.'/></rsb:info>";
    }

    @Override
    public String evaluate(String value, String[] args)
            throws ActionException
    {
        // Fewer than one argument is an error; arguments after the first are ignored.
        if (args.length < 1)
        {
            throw new ActionException
                    (PlatformUtils.getDisplayName(this), "You must provide one parameter.");
        }

        try
        {
            // The value is checked first, so a false or unconvertible value returns "false"
            // without reading the argument.
            if (!PlatformUtils.toBoolean(value, false))
            {
                return "false";
            }
        }
        catch (Exception anex)
        {
            return "false";
        }

        try
        {
            // Conversion errors on the argument also give "false" instead of propagating.
            if (PlatformUtils.toBoolean(args[0], false))
            {
                return "true";
            }
            else
            {
                return "false";
            }
        }
        catch (Exception anex)
        {
            return "false";
        }
    }

}
