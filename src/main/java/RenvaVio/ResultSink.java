/*
 * Result handler that wraps each emitted entry in a completed log entry and hands it to the
 * resource handle. It does nothing when the handle is null and rethrows ServiceException as an
 * ActionException.
 */
package RenvaVio;

public class ResultSink implements ResultHandler {
  private ResourceHandle sink = null;

  public ResultSink(ResourceHandle op) {
    sink = op;
  }

  @Override
  public void emit(StatementVisitor m, PropertySet entry) throws ActionException {
    if (sink != null) {
      RequestLogEntry le = new RequestLogEntry(entry);
      le.setComplete(true);

      try {
        sink.collectResult(le);
      }
      catch (ServiceException e) {
        throw StatementVisitor.asAction(e);
      }
    }
  }
}
