/*
 * An immutable pair of a property name and its value text.
 */
package RenvaVio;

/**
 * A property of an ALTER DATABASE statement: name = 'value'.
 */
class NameValue {
    public final String name;
    public final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
