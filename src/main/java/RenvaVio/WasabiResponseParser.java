/*
 * Walks each Object element of a rename result, adds its key to the client's object list, and
 * raises an object event with its timestamp and size.
 */
package RenvaVio;

import org.w3c.dom.Element;

/**
 * Reads the result of a Wasabi rename: each &lt;Object&gt; (Key, LastModified, Size) that now stands under
 * its new name goes to the object list and raises an object event.
 */
public class WasabiResponseParser extends ResponseWriter {
  @Override
  @SuppressWarnings("unchecked")
  public void read(String body, CloudStorageBase client) {
    for (Element object : CloudStorageBase.elements(body, "Object")) {
      String key = CloudStorageBase.textOf(object, "Key");
      String size = CloudStorageBase.textOf(object, "Size");
      client.objects().add(key);
      client.onObjectEvent(0, key, CloudStorageBase.textOf(object, "LastModified"),
        size.isEmpty() ? -1 : Long.parseLong(size), "", "", "");
    }
  }
}
