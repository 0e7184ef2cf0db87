/*
 * storeValue carries no line name, so implementations must attach it to the latest parseLine.
 */
package RenvaVio;

/**
 * Receives the content lines of a text format such as vCard: first each line's name and value,
 * then each of that line's parameters.
 */
interface LineHandler {
    void parseLine(String name, String value);

    void storeValue(String param, String value);
}
