package RenvaVio;

/**
 * A SEQUENCE of a primary element and a secondary element, plus a trailing element that is encoded
 * and decoded only when marked present.
 */
class SequenceExtension extends DerObject {

    public SequenceExtension() {
        // constructed SEQUENCE
        tag = 48;
    }
    PrimaryElement primaryPart = new PrimaryElement();
    SecondaryElement secondaryPart = new SecondaryElement();
    OptionalElement optionalPart = new OptionalElement();

    @Override
    public void encode(DerOutputBuffer c) throws ExceptionText {
        DerOutputBuffer sb = new DerOutputBuffer();
        primaryPart.encode(sb);
        secondaryPart.encode(sb);
        if (optionalPart.isPresent()) {
            optionalPart.encode(sb);
        }

        // write
        sb.setTag(tag);
        c.append(sb.toByteArray());
    }

    private boolean tagChecked = false;
    @Override
    protected int decodeContent(byte[] b, int i) {
        int g = this.primaryPart.decode(b, i);
        if (!this.primaryPart.decoded) {
            return g;
        }

        g = this.secondaryPart.decode(b, g);
        if (!this.secondaryPart.decoded) {
            return g;
        }

        // The tag after the secondary element is inspected once per object. At the end of this
        // SEQUENCE the optional part stays absent.
        if (!tagChecked) {
            if (g >= valueEnd) {
                return endDecode(b, g);
            }
            detectSequenceTag(b, g);
        }
        if (optionalPart.isPresent()) {
            g = optionalPart.decode(b, g);
        }

        return endDecode(b, g);
    }

    // The optional part is present when the next element is a SEQUENCE.
    private void detectSequenceTag(byte[] b, int i) {
        int t = readTag(b, i);
        if (t == 48) {
            optionalPart.setPresent(true);
        }
        tagChecked = true;
    }
}
