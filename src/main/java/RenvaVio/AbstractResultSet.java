/*
 * next drives the paging. It hands out the rows of the current page in order, and when the page
 * runs out it asks hasMore and then fetchPage. A null page ends the set for good. Subclasses
 * supply the pages and the page tokens, and readRows drains a RowCursor into one page.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * The rows a table script gives for one statement, read page by page: next walks the current page,
 * then asks hasMore and fetchPage for the next one.
 */
public abstract class AbstractResultSet {
  protected final DataSession request;
  protected final ConnectionProperties3 context;
  protected final StatementQuery command;
  protected final Hashtable parameters;
  protected final ResourceManager engine;
  protected final Object connection;
  protected final LinkedList<String> tokenQueue = new LinkedList<String>();
  protected ResultRow currentRow;
  protected Exception pendingException;
  protected int mode;
  protected long lastFetchTime;
  protected long expectedRows;
  protected long rowCount;
  /**
   * The page being handed out. It is null until the first fetch.
   */
  private List<ResultRow> page;
  private int pageIndex;
  /**
   * Once this is true, next returns null at once without calling hasMore or fetchPage again.
   */
  private boolean ended;

  protected AbstractResultSet(StatementQuery command, ConnectionProperties3 context, DataSession request,
      Hashtable parameters, ResourceManager engine, Transaction transaction, Object connection, int waitSeconds) {
    this.command = command;
    this.context = context;
    this.request = request;
    this.parameters = parameters;
    this.engine = engine;
    this.connection = connection;
  }

  protected abstract List<ResultRow> fetchPage() throws Exception;

  public abstract String getNextToken() throws Exception;

  public abstract boolean hasMore() throws Exception;

  public abstract void addPageToken(String token);

  /** The next row, or null after the last one. */
  public ResultRow next() throws Exception {
    while (!ended) {
      if (page != null && pageIndex < page.size()) {
        currentRow = page.get(pageIndex++);
        return currentRow;
      }
      // hasMore is asked only after a page has been fetched, so the first call always fetches. An
      // empty page followed by hasMore true fetches again, so pages of 2, 0 and 1 rows yield 3
      // rows.
      if (page != null && !hasMore()) {
        break;
      }
      page = fetchPage();
      pageIndex = 0;
      // Only a null page ends the set. An empty list keeps the loop going.
      ended = page == null;
    }
    ended = true;
    currentRow = null;
    return null;
  }

  protected List<ResultRow> readRows(RowCursor cursor) throws ActionException {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    while (cursor.hasNext()) {
      rows.add(cursor.next());
    }
    return rows;
  }

  protected Hashtable copyParameters(Hashtable params) {
    // A null table gives an empty one. Otherwise the copy is shallow, so adding or removing keys
    // in it leaves the caller's table as it was.
    return params == null ? new Hashtable() : new Hashtable(params);
  }

  public void close() throws Exception {
    // Clears only the token queue. The current page and the ended flag stay as they are.
    tokenQueue.clear();
  }
}
