/*
 * Callbacks a cloud storage connector raises: progress of an upload part with a per-chunk array,
 * and the details of each object.
 */
package RenvaVio;

/**
 * The owner of a cloud storage connector that wants its transfer and object events.
 */
public interface TransferListener {
  void onPartProgress(int bytesTransferred, int totalBytes, boolean[] chunks);

  void onObjectEvent(int eventType, String eventName, String lastModified, long objectSize,
                     String createdDate, String variant, String encryption);
}
