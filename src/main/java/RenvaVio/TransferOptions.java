/*
 * Holds the paging marker for listing unfinished uploads; reset sets it back to the first page.
 */
package RenvaVio;

/**
 * Options of a listing of unfinished uploads: the marker where the next page starts (empty for the
 * first page).
 */
public class TransferOptions {
    String marker;

    public TransferOptions() {
        reset();
    }

    public void reset() {
        marker = "";
    }
}
