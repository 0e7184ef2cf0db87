/*
 * Holds the name of one catalog.
 */
package RenvaVio;

/**
 * A catalog that a connection reports.
 */
class CatalogInfo {
    private final String name;

    public CatalogInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
