/*
 * An immutable pair of a bucket's name and id, both set once when it is made.
 */
package RenvaVio;

/**
 * A bucket of a bucket-id store: its name and id.
 */
public class BucketInfo {
    private final String name;
    private final String id;

    public BucketInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
