package RenvaVio;

/**
 * The second part of a SequenceExtension: any element.
 */
class SecondaryElement extends DerObject {
}
