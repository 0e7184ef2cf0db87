/*
 * Returns, as decimal text, the character code of the first character of its first argument;
 * getMetadata describes the signature in an rsb:info block.
 */
package RenvaVio;

public class AsciiFunction extends StringFunctionBase
        implements StringFunction {
    @Override
    public String getMetadata() {
        return "<rsb:info title='ASCII(character_expression)' desc='Returns the ASCII code value of the left-most character of the character expression.'><ns prefix=SqlString         name=http://www.formatters.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true' /><output desc='The ASCII code value of the left-most character of the character expression.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] parameterValues) throws ActionException {
        // A missing, null or empty first value yields "0" rather than an error.
        if (parameterValues.length <= 0 || parameterValues[0] == null || parameterValues[0].isEmpty()) {
            return "0";
        }
        char c = parameterValues[0].charAt(0);
        // The UTF-16 code unit is widened to int, so "Abc" gives "65".
        return (int)c + "";
    }
}
