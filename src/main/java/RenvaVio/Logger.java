/*
 * Writes leveled messages to a log file. It reopens the file in append mode on each call and
 * writes one tab-separated line: time, level, prefix, message.
 */
package RenvaVio;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * The log of a connection: the file named by Logfile, with the messages up to the Verbosity level.
 */
public class Logger {
  private final String file;
  private final int verbosity;

  public Logger(String file, int verbosity) {
    this.file = file;
    this.verbosity = verbosity;
  }

  /** Appends a message of a level to the log, with no category. */
  public void log(int level, String prefix, String message) {
    log(level, prefix, message, null, null);
  }

  /** Appends a message of a level (1 the most important) to the log, when the level is logged. */
  public synchronized void log(int level, String prefix, String message, String category, String subcategory) {
    // Levels above the verbosity are dropped; for example, verbosity 2 keeps levels 1 and 2.
    if (level > verbosity) {
      return;
    }
    // The method is synchronized so that concurrent calls each append a whole line; the file is
    // opened and closed again on every call.
    try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
      out.println(LocalDateTime.now() + "\t" + level + "\t" + prefix + "\t" + message);
    }
    catch (IOException e) {
      // A log that cannot be written must not fail the statement.
    }
  }
}
