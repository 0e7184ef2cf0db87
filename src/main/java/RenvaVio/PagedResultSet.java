/*
 * Serves a query's rows page by page through a fixed ring of slots, each holding one in-flight
 * page request. fetchPage submits the first page itself on an idle slot. Each page's result
 * handler queues its "rows@next" token, and a daemon prefetch thread polls that queue and submits
 * the page for it into the next slot, with at most one semaphore permit per slot. fetchPage,
 * getNextToken and hasMore pick slots by slotCounter, while the prefetcher picks them by
 * pageCounter. The first prefetch goes to slot 1, just as the first hasMore moves on to slot 1, so
 * both walk the ring in step. close cancels busy slots, runs a close script and stops the
 * prefetcher.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class PagedResultSet extends AbstractResultSet {

  /**
   * Guards tokenQueue and pendingTokens; the prefetch thread waits on it for new tokens, and
   * enqueueToken wakes it.
   */
  protected Object lock = new Object();
  /**
   * Volatile because the prefetch thread and the wait loops read it without a lock, and the
   * prefetch thread also sets it when it fails.
   */
  private volatile boolean closed;
  private boolean disposed = false;
  private PageSlot[] slots;
  /**
   * Slot being consumed by fetchPage, getNextToken and hasMore; hasMore is the only place it
   * moves.
   */
  private AtomicInteger slotCounter;
  /**
   * Slot the prefetcher fills next; it is incremented before use, so the first prefetch lands in
   * slot 1.
   */
  private AtomicInteger pageCounter;
  /**
   * Holds one permit per slot, which caps the pages in flight at the slot count.
   */
  private Semaphore semaphore = null;
  private String lastToken = null;
  protected int maxThreads;
  /**
   * Tokens already taken from tokenQueue for submission whose page has not been read yet; hasMore
   * still counts them as work left.
   */
  protected LinkedList<String> pendingTokens;
  private int timeoutSeconds;
  private Thread prefetcher = null;
  public static final int STATE_IDLE = 0, STATE_BUSY = 1, STATE_DONE = 2;

  // -----------------------------------------------------------------------
  // Constructor
  // -----------------------------------------------------------------------/
  public PagedResultSet(StatementQuery command, ConnectionProperties3 context, DataSession request, Hashtable parameters, ResourceManager engine, Transaction transaction, Object connection, int transactionWaitSeconds) throws ActionException {
    super(command,context,request,parameters,engine,transaction,connection, transactionWaitSeconds);

    slotCounter = new AtomicInteger(0);
    pageCounter = new AtomicInteger(0);
    maxThreads = context.getInt("MaxThreads", 5);
    slots = new PageSlot[maxThreads];
    int timeoutS = context.getTimeoutSeconds();
    // A non-positive timeout falls back to 30 seconds, which bounds the wait in fetchPage.
    timeoutSeconds = timeoutS > 0 ? timeoutS : 30;
    pendingTokens = new LinkedList<String>();
    semaphore = new Semaphore(maxThreads,true);
    for (int i = 0; i < maxThreads; i++) {
      slots[i] = new PageSlot(this);
      slots[i].index = i;
    }
    if (prefetcher == null) {
      prefetcher = new PrefetchThread(); // Let Java handle the thread life time (ie. make it a daemon)
      prefetcher.setDaemon(true);
      // The thread runs until closed is set, either by close or by its own failure.
      prefetcher.start();
    }
  }

  // ---------------------------------------------------------------------
  // ResultSet - Methods
  // ---------------------------------------------------------------------
  @Override
  protected List<ResultRow> fetchPage() throws Exception {
    List<ResultRow> rows = null;
    // For example, with 5 slots and a counter of 7, this gives slot 2.
    int slotpos = slotCounter.get() % slots.length;
    PageSlot slot = slots[slotpos];
    synchronized (slot) {
      // A slot is idle only before its first use, so the first call submits the query here without
      // a page token.
      if (slot.state == STATE_IDLE) {
        // the page has not been requested yet, so request it now
        semaphore.acquire(1);
        slot.nextToken = null;
        slot.startTime = System.currentTimeMillis();
        ExecutionResult result = engine.submit(this.request, this.connection, this.command, this.parameters, slot);
        slot.cursor = new QueuedRowCursor(this.context,result);
        slot.cursor.start();
        slot.statement = result;
        slot.state = STATE_BUSY;
      }
      else if (slot.state == STATE_DONE) {
        // wait for the prefetch thread to submit this slot again, at most timeoutSeconds
        long maxTime = timeoutSeconds*1000+System.currentTimeMillis();
        while (slot.state == STATE_DONE && System.currentTimeMillis() < maxTime)
          SyncUtil.waitOn(slot, 20);
        if (slot.state == STATE_DONE) {
          // waited for timeoutSeconds - going nowhere
          return null;
        }
      }
      try {
        // Blocks on the cursor until the page's rows are read, then appends any tokens saved in
        // the request's statestore.
        slot.rows = readRows(slot.cursor);
        rows = slot.rows;
        loadTokensFromStateStore();
      }
      catch (ActionException k) {
        // A key-not-found cause is swallowed unless ThrowsKeyNotFound is true: it is kept in
        // pendingException and an empty page is returned. Any other error is rethrown after the
        // finally block.
        if (PlatformUtils.isCausedBy(k, KeyNotFoundException.class) && !context.getBoolean("ThrowsKeyNotFound", false)) {
          slot.state = STATE_DONE;
          this.pendingException = k;
          rows = new ArrayList<ResultRow>(); // fail gracefully with no (currently active) rows
        }
        else {
          throw k;
        }
      }
      finally {
        // Removing this page's token means hasMore no longer counts it as outstanding.
        if (!PlatformUtils.isNullOrEmpty(slot.currentToken)) {
          removeToken(slot.currentToken);
        }
        // the slot has delivered its page and is free for the next request
        slot.state = STATE_DONE;
        // Freeing a permit lets the prefetcher submit another page.
        semaphore.release(1);
      }
      // Not reached when an exception is rethrown above, so failed pages are neither counted nor
      // logged.
      recordPage(slot);
      // The slot lets go of the list; the caller keeps it through the return value.
      slot.rows = null;
    }
    return rows;
  }

  @Override
  public String getNextToken() throws Exception {
    // Does not advance the counter, so this is the next token seen by the slot fetchPage reads.
    int slotpos = slotCounter.get() % slots.length;
    PageSlot slot = slots[slotpos];
    return slot.nextToken;
  }

  @Override
  public boolean hasMore() throws Exception {
    synchronized (lock) {
      // With nothing queued and nothing submitted but unread, no further page exists.
      if (tokenQueue.isEmpty() && pendingTokens.isEmpty()) {
        return false;
      }
    }
    // Moves to the next slot and waits until the prefetcher has submitted it (BUSY), or returns
    // false once the set is closed.
    int slotpos = slotCounter.incrementAndGet() % slots.length;
    PageSlot slot = slots[slotpos];
    int waitSeconds = 0;
    while (slot.state != STATE_BUSY) {
      if (closed) {
        return false;
      }
      // situation is that we have pending tokens but they have not yet been submitted
      synchronized (slot) {
        SyncUtil.waitOn(slot, 20);
      }
    }
    currentRow = null;
    return true;
  }

  // ---------------------------------------------------------------------
  // ResultSet - Methods
  // ---------------------------------------------------------------------
  @Override
  public void close() throws Exception {
    if (disposed) {
      return;
    }

    // Set before taking the lock, so the prefetcher and the wait loops stop at their next check.
    closed = true;
    synchronized (lock) {
      try {
        for (int i = 0; i < slots.length; i++) {
          // Cancel errors are ignored so the other slots and the cleanup below still run.
          if (slots[i].state == STATE_BUSY) {
            try {
              slots[i].statement.cancel();
            }
            catch (Exception k) {
            }
          }
        }
        IteratorRegistry.release(context, this.command.getId());
        closeResultSet();
        super.close();
      }
      finally {
        // A second close returns at once, even if cleanup threw.
        disposed = true;
      }
    }
  }

  @Override
  public void addPageToken(String token) {
    if (closed) {
      return;
    }

    if (PlatformUtils.isNullOrEmpty(token)) {
      return;
    }

    // skip the token that was queued last
    if (!PlatformUtils.isNullOrEmpty(lastToken) && lastToken.equals(token)) {
      return;
    }
    enqueueToken(token);
    this.lastToken = token;
  }

  // asks the adapter to release the pages still open and the iterators of this result set
  private void closeResultSet() throws ActionException {
    // Collects the tokens of pages that are still in flight.
    List<String> ptokens = null;
    for (int i = 0; i < slots.length; i++) {
      if (slots[i].state == STATE_BUSY) {
        if (ptokens == null) {
          ptokens = new ArrayList<String>();
        }
        ptokens.add(slots[i].currentToken);
      }
    }
    Hashtable settings = new Hashtable();
    if (ptokens != null) {
      settings.put("pagetoken", ptokens);
    }
    ArrayList<String> iids = IteratorRegistry.getIteratorIds(context);
    if (iids != null) {
      settings.put("iteratorid", iids);
    }
    // The close script runs only if the resolver finds it. It receives the busy page tokens and
    // the registered iterator ids, each only when present, and the request's statestore.
    StatementRequest rsRequest = new StatementRequest(null,command,null,0,"sys_resultset_close.rsd",-1,OperationType.CALL_OPERATION,settings);
    SchemaResolver resolver = engine.getSchemaResolver();
    ObjectInfo closeScript = resolver.resolveObject(rsRequest.getTarget());
    if (closeScript != null) {
      DataSession session = resolver.execute(rsRequest,null);
      session.setAttribute("statestore", this.request.getAttribute("statestore"));
      resolver.runObject(session,closeScript);
    }
  }

  protected void enqueueToken(String nextToken) {
    synchronized (lock) {
      tokenQueue.add(nextToken);
      SyncUtil.notifyAllOn(lock);
    }
  }

  protected void enqueueTokens(String[] nextTokens) {
    synchronized (lock) {
      for (String token : nextTokens) {
        tokenQueue.add(token);
      }
      // One wake-up for the whole batch.
      SyncUtil.notifyAllOn(lock);
    }
  }

  protected void loadTokensFromStateStore() throws ActionException {
    if (this.request.getAttribute("statestore") != null) {
      StateStore stateStore = (StateStore)this.request.getAttribute("statestore");
      // Tokens under "tokenlist" are queued again each time fetchPage reads a page.
      TokenList tokens = (TokenList)stateStore.get("tokenlist");
      if (tokens != null) {
        enqueueTokens(tokens.getTokens());
      }
    }
  }

  protected void handleNextToken(PageSlot slot, PropertySet dao) throws ActionException {
    // Called from each slot's onResult while its page streams in.
    if (QueryMode.isSchemaOnly(mode) || QueryMode.isForwardOnly(mode)) {
      // page tokens have no use in these modes
      return;
    }
    // The same key is sent back as a parameter in fetchPageAt to request that page.
    String ptoken = dao.getString("rows@next",false);
    if (!PlatformUtils.isNullOrEmpty(ptoken) && !closed) {
      // see if we already have this token
      if (!PlatformUtils.isNullOrEmpty(lastToken) && lastToken.equals(ptoken)) {
        return;
      }
      // Skips a token equal to the last one queued by any slot, or equal to this slot's own next
      // token.
      if (slot.nextToken != null && slot.nextToken.equals(ptoken)) {
        return;
      }
      slot.nextToken = ptoken;
      lastToken = ptoken;
      enqueueToken(ptoken);
    }
  }

  private void removeToken(String token) {
    synchronized (lock) {
      pendingTokens.remove(token);
    }
  }

  /**
   * Moves the head token into pendingTokens under the same lock, so hasMore never finds it in
   * neither list.
   */
  private String pollToken() {
    String token = null;
    synchronized (lock) {
      if (tokenQueue.size() > 0) {
        token = tokenQueue.removeFirst();
        pendingTokens.add(token);
      }
    }
    return token;
  }

  private void fetchPageAt(String toke) throws ActionException {
    if (PlatformUtils.isNullOrEmpty(toke)) {
      return;
    }
    try {
      // Serializes submissions; in the code shown, only the prefetch thread calls this.
      synchronized (slots) {
        // For example, a counter of 3 with 5 slots picks slot 3.
        int index = pageCounter.incrementAndGet();
        PageSlot slot = slots[index % slots.length];
        // Polls in 200 ms steps so that close can end the wait.
        while (!semaphore.tryAcquire(1, 200, TimeUnit.MILLISECONDS)) {  // can suspend here
          if (closed) {
            return;
          }
        }
        // wait for previous user to receive its data before proceeding
        while (slot.state == STATE_BUSY && !closed) {
          synchronized (slot) {
            SyncUtil.waitOn(slot, 20);
          }
        }
        if (closed) {
          // Returns the permit that was taken above, since no page will be submitted.
          semaphore.release(1);
          return;
        }
        synchronized (slot) {
          lastFetchTime = System.currentTimeMillis();
          Hashtable params = copyParameters(this.parameters);
          // The token goes into the map from copyParameters, not into this.parameters.
          params.put("rows@next", toke);
          slot.nextToken = null;
          slot.currentToken = toke;
          slot.startTime = System.currentTimeMillis();
          ExecutionResult result = engine.submit(request, this.connection, command, params, slot);
          slot.cursor = new QueuedRowCursor(this.context, result);
          slot.cursor.start();
          slot.statement = result;
          slot.state = STATE_BUSY;
        }
      }
    }
    catch (Exception k) {
      logError(k);
      // The exception propagates to the prefetch thread, which then marks the set closed.
      throw new ActionException("", ExceptionText.describe(k),k);
    }
  }

  private void logError(Exception k) {
    context.logError(k,0);
  }

  private void recordPage(PageSlot slot) {
    // With no next token and a positive expectedRows, the page's rows are logged but not added to
    // rowCount.
    if (PlatformUtils.isNullOrEmpty(slot.nextToken) && expectedRows > 0L) {
      logPageSuccess(context, slot);
    }
    else {
      rowCount += slot.rows == null ? 0 : slot.rows.size();
      logPageSuccess(context, slot);
    }
  }

  private static void logPageSuccess(ConnectionProperties3 context, PageSlot slot) {
    int cnt = slot.rows == null ? 0 : slot.rows.size();
    StringBuilder sb = new StringBuilder();
    // Duration is endTime minus startTime; endTime is set only by onProgress.
    sb.append(ErrorMessages.format("Page successful: {0} results ({1} ms)", cnt, (slot.endTime-slot.startTime)));
    if (slot.nextToken != null) {
      sb.append(" ").append(ErrorMessages.format("NextPage: [{0}]", PlatformUtils.abbreviate(slot.nextToken)));
    }
    context.log(sb.toString(),2,"EXEC","Page  ");
  }

  private static void logExecution(ConnectionProperties3 context, QueryStatus status, int mode, PageSlot slot, int rowtotal) {
    StringBuilder sb = new StringBuilder();
    sb.append(ErrorMessages.format("Executed query: [{0}]", status.getQueryText()));
    if (QueryMode.isSchemaOnly(mode)) {
      sb.append(" ").append(ErrorMessages.format("Mode: [Schema Only]"));
    }
    boolean haveResults = status.getResults() != null;
    if (haveResults) {
      int cnt = slot.rows == null ? 0 : slot.rows.size();
      sb.append(" ").append(ErrorMessages.format("Success: {0} results ({1} ms)", rowtotal + cnt, (slot.endTime-slot.startTime)));
    }
    else {
      sb.append(" ").append(ErrorMessages.format("Success: ({0} ms)", (slot.endTime-slot.startTime)));
    }
    context.log(sb.toString(),1,"EXEC","Messag");
  }

  /**
   * Holds one page request's state and receives that request's results and progress.
   */
  class PageSlot implements ResultHandler, ProgressListener {
    private PagedResultSet owner;
    /**
     * Moves from IDLE to BUSY on submit, to DONE once read, and back to BUSY when the prefetcher
     * resubmits the slot.
     */
    public int state = STATE_IDLE;
    public ExecutionResult statement = null;
    public QueuedRowCursor cursor = null;
    public List<ResultRow> rows = new ArrayList<>();
    public String nextToken = null;
    public String currentToken = null;
    public int index = 0;
    public long startTime = 0;
    public long endTime = 0;
    public PageSlot(PagedResultSet owner) {
      this.owner = owner;
    }
    @Override
    public void onResult(StatementVisitor request, PropertySet dao) throws ActionException {
      owner.handleNextToken(this,dao);
    }
    // ProgressListener
    @Override
    public void onProgress(int percentComplete) {
      // endTime is recorded only when progress reports 3.
      if (percentComplete == 3) {
        endTime = System.currentTimeMillis();
      }
    }
  }

  class PrefetchThread extends Thread {

    @Override
    public void run() {
      try {
        while (true) {
          synchronized (lock) {
            // Waits in 200 ms steps so a close is noticed even without a notify.
            while (!closed && tokenQueue.isEmpty()) {
              SyncUtil.waitOn(lock, 200);
            }
          }
          if (closed) {
            // any pending prefetch request is dropped, as the result set has been closed
            return;
          }
          // pollToken may return null if the queue was emptied meanwhile; fetchPageAt ignores null
          // or empty tokens.
          fetchPageAt(pollToken());
        }
      }
      catch (Exception k) {
        // Marking the set closed makes hasMore return false and stops further prefetching.
        closed = true;
        // it is not obvious how to get this error back to the user
        logError(k);
      }
    }
  }
}
