/*
 * Single-method callback that the owner of a page buffer implements; failures surface as
 * ActionException.
 */
package RenvaVio;

/**
 * The owner of a page of query results, which receives each page that is flushed.
 */
interface QueryPageSink {
    void writePage(PageBuffer page) throws ActionException;
}
