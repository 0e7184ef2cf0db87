/*
 * An immutable pair of an unfinished upload's file id and its state text, both fixed when it is
 * constructed.
 */
package RenvaVio;

/**
 * An unfinished upload of a bucket-id store: its file id and state ("start" while parts may come).
 */
public class UploadInfo {
    private final String id;
    private final String state;

    public UploadInfo(String id, String state) {
        this.id = id;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }
}
