/*
 * Explicit tagging: the inner element is decoded from the start of the content, and endDecode
 * receives the offset just past it.
 */
package RenvaVio;

/**
 * An explicitly tagged element ([n] EXPLICIT): the tag wraps one inner element.
 */
class TaggedValue extends DerObject {
    DerObject inner;

    TaggedValue(int tag, DerObject inner) {
        super(tag);
        this.inner = inner;
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        return endDecode(b, inner.decode(b, i));
    }
}
