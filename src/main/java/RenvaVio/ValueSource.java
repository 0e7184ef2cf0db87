/*
 * Supplies an int through a single no-argument getValue method.
 */
package RenvaVio;

public interface ValueSource
{
    int getValue();
}
