/*
 * decodeContent replaces the list with the elements read between i and valueEnd, each one made new
 * by the subclass's createElement. get and size read the elements back in decoding order.
 */
package RenvaVio;

import java.util.Vector;

/**
 * A SET OF or SEQUENCE OF element: decoding reads the contents as a run of elements made by
 * createElement.
 */
abstract class AbstractSetType extends DerObject {
    Vector elements = new Vector();

    protected abstract DerObject createElement();

    @Override
    protected int decodeContent(byte[] b, int i) {
        elements.clear();
        while (i < valueEnd) {
            DerObject element = createElement();
            i = element.decode(b, i);
            // An element that fails to decode stops the loop at its position. endDecode is then
            // skipped, and the elements read before it stay in the list.
            if (!element.decoded) {
                return i;
            }
            elements.add(element);
        }
        return endDecode(b, i);
    }

    public DerObject get(int index) {
        return (DerObject) elements.get(index);
    }

    public int size() {
        return elements.size();
    }
}
