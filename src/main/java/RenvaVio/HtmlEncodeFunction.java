package RenvaVio;

/**
 * Implements the functionality of the <b>HtmlEncode</b> extension function to
 * the columns.
 * 
 */
public class HtmlEncodeFunction extends FormatterBase implements AttributeFormatter {
	/**
	 * Gets Xml description of the extension functions.
	 **/
	@Override
	public String getInfo() {
		return "<rsb:info title = '[rss:attr | htmlencode([escapespaces])]' desc='Converts the attribute value to an HTML-encoded string.'><ns prefix=HTML             name=http://www.formatters.example/formatters/html /><input name='escapespaces' desc='The optional boolean value specifying whether or not to encode spaces in the value. The default value is false.'/><output desc='The result of HTML encoding.'/></rsb:info>"; //$NON-NLS-1$
	}

	/**
	 * Executes the function on the values and returns the result.
	 **/
	@Override
	public String evaluate(String value, String[] args) {
		// parse optional parameter
		if (PlatformUtils.isNullOrEmpty(value))
			return ""; //$NON-NLS-1$

		// Null or empty values already returned "". Only the first argument counts: "true" in any
		// case escapes spaces, anything else does not.
		if (args != null && args.length > 0) {
			boolean result = args[0].toLowerCase().equals("true"); //$NON-NLS-1$
			return PlatformUtils.htmlEncode(value, result);
		}
		return PlatformUtils.htmlEncode(value, false);
	}
}
