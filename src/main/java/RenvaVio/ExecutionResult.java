/*
 * Both create overloads lead to one constructor, which applies any headers to the server session
 * at once. start registers a listener on that session before the run thread starts, so every item
 * the run pushes reaches the cursor and is kept in last. After the run, the handler receives last,
 * and the cursor gets exactly one of finish or setError. cancel works through the volatile flag
 * that the listener checks.
 */
package RenvaVio;

import java.util.Hashtable;

/**
 * One run of a script (or operation) in a session, started on its own thread: each item it pushes
 * goes to the cursor that started the run, and the last one, once the run ends, to the handler (the
 * page's state: its rows@next names the next page).
 */
public class ExecutionResult {
  private final DataServiceRequest session;
  private final ObjectReader script;
  private final InsightAction operation;
  private final ResultHandler handler;
  private volatile boolean cancelled;
  private volatile PropertySet last;
  private Thread thread;

  private ExecutionResult(DataServiceRequest session, ObjectReader script, InsightAction operation,
      Hashtable<?, ?> headers, ResultHandler handler) {
    this.session = session;
    this.script = script;
    this.operation = operation;
    this.handler = handler;
    if (headers != null) {
      HeaderUtil.apply(session.getServerSession(), headers);
    }
  }

  public static ExecutionResult create(DataServiceRequest session, ObjectReader script, Object options,
      Hashtable<?, ?> headers, ResultHandler handler, boolean streamed) {
    return new ExecutionResult(session, script, null, headers, handler);
  }

  public static ExecutionResult create(DataServiceRequest session, InsightAction operation, Object options,
      Hashtable<?, ?> headers, ResultHandler handler, boolean streamed) {
    return new ExecutionResult(session, null, operation, headers, handler);
  }

  /** Starts the run; the cursor receives the rows, the end, or the error that stopped the run. */
  public synchronized void start(QueuedRowCursor cursor) {
    ServerSession state = session.getServerSession();
    state.addListener(new ResultHandler() {
      @Override
      public void onResult(StatementVisitor v, PropertySet item) throws ActionException {
        if (cancelled) {
          // The exception goes back to whatever pushed the row; if it reaches the run below, the
          // cursor receives it as the error.
          throw new ActionException("cancelled", "The statement was cancelled.");
        }
        last = item;
        cursor.add(item);
      }
    });
    thread = new Thread(() -> {
      ActionException error = null;
      try {
        if (script != null) {
          script.execute(state);
        }
        else {
          session.run(operation);
        }
      }
      catch (ActionException e) {
        error = e;
      }
      catch (RuntimeException e) {
        // Runtime exceptions are wrapped with an empty source, so the cursor sees a single error
        // type.
        error = new ActionException("", ExceptionText.getMessage(e), e);
      }
      // Progress 3 is reported whether the run succeeded or failed.
      if (handler instanceof ProgressListener) {
        ((ProgressListener)handler).onProgress(3);
      }
      // A run that pushed nothing, or that failed, emits nothing to the handler.
      if (error == null && handler != null && last != null) {
        try {
          handler.emit(state, last);
        }
        catch (ActionException e) {
          error = e;
        }
      }
      if (error == null) {
        cursor.finish();
      }
      else {
        cursor.setError(error);
      }
    }, "script-run");
    // A daemon thread does not keep the JVM alive once the caller exits.
    thread.setDaemon(true);
    thread.start();
  }

  /** Stops the run at its next pushed row. */
  public synchronized void cancel() {
    // Before start, only the flag is set; the run then fails at its first pushed row.
    cancelled = true;
    if (thread != null) {
      thread.interrupt();
    }
  }
}
