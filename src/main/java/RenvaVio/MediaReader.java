/*
 * Opens a source as a stream, either from a local path or by a GET through a shared HTTP client,
 * and then pushes it to the listener chunk by chunk. open must run before read, and read closes
 * the stream. abort may come from another thread because the flag is volatile; it takes effect
 * after the current chunk.
 */
package RenvaVio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Reads a file, or an http:// or https:// link over HTTP, in chunks and hands each to its listener
 * (onData); a listener that has seen enough calls abort, and read then ends with a CsvException
 * "Interrupted.".
 */
public class MediaReader {
  private static final int CHUNK = 4096;
  private final ReaderSettings settings;
  private ActionHandler listener;
  private InputStream in;
  private volatile boolean aborted;

  public MediaReader(ReaderSettings settings) {
    this.settings = settings;
  }

  public void setListener(ActionHandler listener) {
    this.listener = listener;
  }

  public void open() throws ActionException {
    String source = settings.getSource();
    try {
      in = FacebookMediaUploader.isLocalPath(source) ? new FileInputStream(source)
          : HttpRequestAction.CLIENT.send(HttpRequest.newBuilder(URI.create(source)).build(), HttpResponse.BodyHandlers.ofInputStream()).body();
    }
    catch (IOException | IllegalArgumentException e) {
      // Unreadable files, failed requests and malformed links all become an ActionException with
      // an empty code.
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag before converting the exception, so callers further up still
      // see the interruption.
      Thread.currentThread().interrupt();
      throw new ActionException("", PlatformUtils.getErrorMessage(e), e);
    }
  }

  /** Reads the source to its end, or until the listener aborts. */
  public void read() throws ActionException {
    byte[] buffer = new byte[CHUNK];
    long offset = 0;
    try (InputStream input = in) {
      int n, chunk = 0;
      while ((n = input.read(buffer)) > 0) {
        // Chunks are numbered from 1, and offset is the position of the chunk's first byte. Each
        // chunk gets its own copy of the bytes read, so the buffer can be reused for the next
        // read.
        listener.onData(++chunk, offset, n, java.util.Arrays.copyOf(buffer, n));
        offset += n;
        if (aborted) {
          throw new CsvException("Interrupted.");
        }
      }
    }
    catch (IOException e) {
      // Read failures go to the listener with code 1 instead of being thrown.
      listener.onError(1, PlatformUtils.getErrorMessage(e));
    }
  }

  public void abort() {
    aborted = true;
  }
}
