/*
 * Represents a DER SET OF (tag 0x31) whose children must all be SetElement objects, both when
 * encoding them into one tagged block and when parsing, where createElement supplies each child.
 */
package RenvaVio;

/**
* SetOf structure
*/
class SetOfValues extends AbstractSetType {

    public SetOfValues() {
        tag = 0x31;
    }

    @Override
    public void encode(DerOutputBuffer buffer) throws ExceptionText {
        // Children are encoded into a separate buffer so the tag is applied to the complete
        // contents before they reach the caller's buffer.
        DerOutputBuffer sequence = new DerOutputBuffer();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof SetElement) {
                ((SetElement) elements.get(i)).encode(sequence);
            } else {
                throw new ExceptionText(222, "Type validation error in SetOfAttributeValues.");
            }
        }
        sequence.setTag(tag);
        buffer.append(sequence.toByteArray());
    }

    @Override
    protected int readHeader(byte[] buffer, int offset) {
        // The length is decoded before the base header reader runs.
        length = LengthDecoder.decode(buffer, offset, lengthSize);
        return super.readHeader(buffer, offset);
    }

    @Override
    protected DerObject createElement() {
        return new SetElement();
    }
}
