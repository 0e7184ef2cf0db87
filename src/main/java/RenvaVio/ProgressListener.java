/*
 * Single-method callback that receives each progress state of a run.
 */
package RenvaVio;

/**
 * Told how a run progresses; 3 means it has ended.
 */
public interface ProgressListener {
  void onProgress(int state);
}
