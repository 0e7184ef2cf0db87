/*
 * Collects a script's statements as text, one keyword per line, for subclasses to extend.
 */
package RenvaVio;

/**
 * Receives a script as its statements write themselves out: a plain writer keeps their keywords;
 * JavaCodeWriter keeps Java code that runs them.
 */
public class OutputWriter {
  protected final StringBuilder text = new StringBuilder();

  public void writeName(String keyword) {
    text.append(keyword).append('\n');
  }

  public void writeKeyword(String keyword) {
    // A plain writer treats keywords and names alike.
    writeName(keyword);
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
