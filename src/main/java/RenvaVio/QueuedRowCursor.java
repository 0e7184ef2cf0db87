/*
 * Collects rows that a producer pushes through add, finish and setError. Meanwhile readers block
 * in hasNext, next, seek or getLast until enough rows exist or the run ends. The object's monitor
 * guards all shared state, and every change a reader may wait on calls notifyAll. start must be
 * called to begin the run, and rows are kept after reading so reset and seek can revisit them.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The rows of one script run, read while the run still produces them: a reader waits for the next
 * row, the end of the run, or the error that stopped it.
 */
public class QueuedRowCursor implements RowCursor {
  private final ExecutionResult execution;
  private final List<ResultRow> rows = new ArrayList<ResultRow>();
  private boolean started;
  private boolean finished;
  private ActionException error;
  /**
   * Applied as rows arrive, so rejected rows are never stored and a filter set later does not
   * affect rows already added.
   */
  private RowFilter filter;
  private int position;
  /**
   * -1 means no limit; count is the number of rows next has returned since the last reset.
   */
  private int limit = -1;
  private int count;

  public QueuedRowCursor(ConnectionProperties3 context, ExecutionResult execution) {
    this.execution = execution;
  }

  public void start() {
    // isOpen reports false until this flag is set.
    started = true;
    execution.start(this);
  }

  synchronized void add(ResultRow row) {
    if (filter == null || filter.accept(row)) {
      rows.add(row);
      // Wakes every waiting reader; each one rechecks its own index in await's loop.
      notifyAll();
    }
  }

  synchronized void finish() {
    finished = true;
    notifyAll();
  }

  @Override
  public synchronized void setError(ActionException e) {
    // The error is stored before finishing, so a reader woken by finish sees it in await and
    // throws it.
    error = e;
    finish();
  }

  /** Waits until the run has produced the row at the index, or has ended. */
  private void await(int index) throws ActionException {
    try {
      while (rows.size() <= index && !finished) {
        wait();
      }
    }
    catch (InterruptedException e) {
      // Restores the interrupt status before turning the interrupt into an ActionException.
      Thread.currentThread().interrupt();
      throw new ActionException("", "Interrupted while reading rows.", e);
    }
    if (error != null) {
      throw error;
    }
  }

  @Override
  public synchronized boolean hasNext() throws ActionException {
    await(position);
    // A limit of 0 ends reading at once. With a limit of 5, hasNext turns false after five next
    // calls even when more rows are stored.
    return position < rows.size() && (limit < 0 || count < limit);
  }

  @Override
  public synchronized ResultRow next() throws ActionException {
    if (!hasNext()) {
      return null;
    }
    // Only next counts rows; peek, seek and setPosition leave count unchanged.
    count++;
    return rows.get(position++);
  }

  @Override
  public synchronized ResultRow peek() throws ActionException {
    return hasNext() ? rows.get(position) : null;
  }

  @Override
  public synchronized boolean seek(int index) throws ActionException {
    // Moves to the index even when the run ended with fewer rows, returning false in that case, so
    // position can then exceed size.
    await(index);
    position = index;
    return index < rows.size();
  }

  @Override
  public synchronized void setFilter(RowFilter filter) {
    this.filter = filter;
  }

  @Override
  public synchronized void reset() {
    position = 0;
    count = 0;
  }

  @Override
  public synchronized ResultRow getLast() throws ActionException {
    // Waiting for index Integer.MAX_VALUE blocks until the run finishes, so this returns the final
    // last row, or null for an empty run.
    await(Integer.MAX_VALUE);
    return rows.isEmpty() ? null : rows.get(rows.size() - 1);
  }

  @Override
  public synchronized boolean isOpen() {
    // The cursor is open once started, until the run has finished and every stored row has been
    // passed. Moving position back, as reset does, reopens it.
    return started && !(finished && position >= rows.size());
  }

  @Override
  public synchronized int getPosition() {
    return position;
  }

  @Override
  public synchronized void setPosition(int position) {
    this.position = position;
  }

  @Override
  public synchronized int getSize() {
    return rows.size();
  }

  @Override
  public synchronized void setLimit(int limit) {
    this.limit = limit;
  }

  @Override
  public synchronized int getCount() {
    return count;
  }

  @Override
  public synchronized void setOffset(int offset) {
    // Only moves forward: with position 3 and offset 2, position stays 3.
    position = Math.max(position, offset);
  }

  @Override
  public Iterator<ResultRow> iterator() {
    return new Iterator<ResultRow>() {
      @Override
      public boolean hasNext() {
        try {
          return QueuedRowCursor.this.hasNext();
        }
        catch (ActionException e) {
          // ActionException is checked, so the Iterator wraps it in an IllegalStateException that
          // keeps the message and cause.
          throw new IllegalStateException(e.getMessage(), e);
        }
      }

      @Override
      public ResultRow next() {
        // This calls the iterator's own hasNext, which blocks as the cursor's does.
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        try {
          return QueuedRowCursor.this.next();
        }
        catch (ActionException e) {
          throw new IllegalStateException(e.getMessage(), e);
        }
      }
    };
  }
}
