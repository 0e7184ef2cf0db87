/*
 * A set of callbacks that a reader calls as it works. getText is the only method here that hands a
 * value back to the reader. Data arrives as numbered chunks with their offsets, so a handler can
 * place each chunk in order. Errors arrive through onError with a code and a message.
 */
package RenvaVio;

/**
 * The listener of a reader (MediaReader): it is told of the data read, chunk by chunk, and of
 * errors; the other events are those of readers of structured content.
 */
public interface ActionHandler {
  void onEntry(String name, int count, String source);

  void onMessage(int code, String text);

  void onField(String source, int count, String value);

  /** An error of the read, with its code and message. */
  void onError(int code, String message);

  void onProperty(String name, String value);

  void onItem(int start, String formula, String field);

  /** The chunk-th chunk of data (from 1) read at offset, of length bytes. */
  void onData(int chunk, long offset, int length, byte[] data);

  void onText(String value);

  void onRecord(String entries, String source, String file, String child, String department, boolean type);

  String getText();

  void onProgress(int entries);

  void onStatus(int code, String text);

  void onStep(int step);

  void onContent(byte[] data, String child, String department, String customization, boolean[] type);

  void onQuery(String child, boolean[] flags);
}
