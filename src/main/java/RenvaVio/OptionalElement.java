/*
 * A DER SEQUENCE, tag 0x30, read as the optional third part of a SequenceExtension.
 */
package RenvaVio;

/**
 * The optional third part of a SequenceExtension: a SEQUENCE.
 */
class OptionalElement extends DerObject {
    OptionalElement() {
        super(0x30);
    }
}
