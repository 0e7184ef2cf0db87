/*
 * One get or set of a named setting; a null value marks a get.
 */
package RenvaVio;

/**
 * One get or set request of a component's named setting: a name, and a value when it is a set.
 */
public class ConfigProperty {
    private final String name;
    private final String value;

    /** A get of the named setting. */
    public ConfigProperty(String name) {
        this(name, null);
    }

    /** A set of the named setting; a null value makes it a get. */
    public ConfigProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean hasName(String other) {
        return name.equalsIgnoreCase(other);
    }

    public boolean isGet() {
        return value == null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getBooleanValue() {
        // Only true or yes (any case) and exactly 1 count as true; a null value gives false.
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value);
    }
}
