/*
 * Carries what a statement asks of a script in fields set once in the constructor. The short
 * constructor and create leave the other fields null and set the HTTP method to -1.
 */
package RenvaVio;

import java.util.Hashtable;

/**
 * What a statement asks of a script: the object to run, the request method (0 GET, 1 POST,
 * 2 MERGE, 3 DELETE, 4 GETDELETED), the parameters that become _input, and request headers.
 */
public class StatementRequest {
  private final Object statement;
  private final StatementQuery query;
  private final Hashtable headers;
  /**
   * The command type for a parsed SQL request (1 for text SQL); create sets it to 0.
   */
  private final int behavior;
  private final String target;
  /**
   * -1 when no method was given, which lies outside the 0 to 4 codes.
   */
  private final int httpMethod;
  private final OperationType type;
  /**
   * Kept as passed, so later changes the caller makes to the table show through here.
   */
  private final Hashtable parameters;

  public StatementRequest(Object statement, StatementQuery query, Hashtable headers, int behavior, String target,
      int httpMethod, OperationType type, Hashtable parameters) {
    this.statement = statement;
    this.query = query;
    this.headers = headers;
    this.behavior = behavior;
    this.target = target;
    this.httpMethod = httpMethod;
    this.type = type;
    this.parameters = parameters;
  }

  /** A request to run a parsed SQL statement (a SqlScanner) of a command type: 1 is text SQL. */
  public StatementRequest(Object statement, int behavior) {
    this(statement, null, null, behavior, null, -1, null, null);
  }

  /** A request with headers only, for no particular statement. */
  public static StatementRequest create(Object statement, Hashtable headers) {
    return new StatementRequest(statement, null, headers, 0, null, -1, null, null);
  }

  public Object getStatement() {
    return statement;
  }

  public StatementQuery getQuery() {
    return query;
  }

  public Hashtable getHeaders() {
    return headers;
  }

  public int getBehavior() {
    return behavior;
  }

  public String getTarget() {
    return target;
  }

  public int getHttpMethod() {
    return httpMethod;
  }

  public Hashtable getParameters() {
    return parameters;
  }
}
