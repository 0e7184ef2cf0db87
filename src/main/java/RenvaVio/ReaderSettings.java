/*
 * Holds the source a media reader opens and resolves local paths at the moment they are set.
 */
package RenvaVio;

/**
 * What a MediaReader reads: a file, as the operation context resolves its path, or an http:// or
 * https:// link as given.
 */
public class ReaderSettings {
  private final ActionContext context;
  private String source;

  public ReaderSettings(ActionContext context) {
    this.context = context;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String path) {
    // Only a path that isLocalPath accepts is resolved through the context. Any other source, or
    // any source when the context is null, is stored as given.
    this.source = context == null || !FacebookMediaUploader.isLocalPath(path) ? path : context.resolvePath(path);
  }
}
