/*
 * The root of LDAP value types: it gives an empty default value for name-only attributes and a
 * Latin-1 encoding that subclasses may override.
 */
package RenvaVio;

/**
 * The base of an LDAP attribute value: the value a name-only attribute gets, and the character
 * encoding of its text.
 */
public abstract class ValueBase implements Cloneable {
    public static final String DEFAULT_VALUE = "";

    /** LDAP version 2 text is Latin-1; subclasses report UTF-8 for version 3. */
    public String getEncoding() {
        return "ISO8859_1";
    }
}
