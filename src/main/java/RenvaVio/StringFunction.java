/*
 * Declares a text function by its metadata text and computes a text result from text arguments.
 */
package RenvaVio;

/**
 * A SQL function on text: its rsb:info (title NAME(inputs), its inputs and the xs:type of its
 * output), and its result for the texts of its arguments.
 */
interface StringFunction {
    String getMetadata();

    String evaluate(String[] parameterValues) throws ActionException;
}
