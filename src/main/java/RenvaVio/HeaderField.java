/*
 * Holds one immutable name and value pair, and matches names ignoring case.
 */
package RenvaVio;

/**
 * One MIME header field.
 */
class HeaderField {
    private final String name;
    private final String value;

    HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean hasName(String other) {
        // For example, Content-Type matches content-type.
        return name.equalsIgnoreCase(other);
    }
}
